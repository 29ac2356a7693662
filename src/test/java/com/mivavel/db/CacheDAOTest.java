/*
 * Saves one push through both push DAOs and one dynamic through both circle DAOs, each carrying a
 * list that cannot be serialized. It then reads every listing back and checks that the scalar
 * fields come through while the list fields are null.
 */
package com.mivavel.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.ImageLabelReq;
import com.mivavel.beans.PushCustom;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDAOTest {

	/** A sublist is not Serializable, so a save writes null blobs; the rows must still be listed. */
	@Test
	public void rowsWithNullBlobsAreStillListed() {
		Context app = RuntimeEnvironment.getApplication();
		PushCustom pc = new PushCustom();
		pc.setPushID("p1");
		pc.setContent("c");
		// Arrays.asList alone is Serializable, so only the subList view makes the write of the
		// user infos fail.
		pc.setUserInfos(Arrays.asList(new BasicUserInfo(), new BasicUserInfo()).subList(0, 1));
		new PushSystemDAO(app).save(pc);
		new PushUserDAO(app).save(pc);
		for (List<PushCustom> pushes : Arrays.asList(new PushSystemDAO(app).getSystemPush(),
				new PushUserDAO(app).getUserPush())) {
			assertEquals("c", pushes.get(0).getContent());
			assertNull(pushes.get(0).getUserInfos());
		}

		DynamicResp dr = new DynamicResp();
		dr.setDynamicID(3);
		dr.setImageLabels(Arrays.asList(new ImageLabelReq(), new ImageLabelReq()).subList(0, 1));
		new CircleFollowDAO(app).saveDynamic(dr);
		new CircleNearDAO(app).saveDynamic(dr);
		// Both the two-argument and the no-argument getDynamics of each circle DAO must return the
		// saved dynamic 3 as their first entry.
		for (List<DynamicResp> drs : Arrays.asList(new CircleFollowDAO(app).getDynamics(0, 10),
				new CircleFollowDAO(app).getDynamics(), new CircleNearDAO(app).getDynamics(0, 10),
				new CircleNearDAO(app).getDynamics())) {
			assertEquals(3, drs.get(0).getDynamicID());
			assertNull(drs.get(0).getImageLabels());
		}
	}
}
