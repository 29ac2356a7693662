/*
 * Response that extends Status and adds a list of RelationScenic entries, which is null until
 * setRelationScenics is called.
 */
package com.mivavel.beans;

import java.util.List;

public class RelationScenicReturn extends Status {
	private List<RelationScenic> relationScenics;

	public List<RelationScenic> getRelationScenics() {
		return relationScenics;
	}

	public void setRelationScenics(List<RelationScenic> relationScenics) {
		this.relationScenics = relationScenics;
	}

}
