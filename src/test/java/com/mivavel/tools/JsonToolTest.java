/*
 * Checks that jsonToObject fills beans by property name through nested objects and lists, and
 * tolerates the unknown key extra. It also checks that unparsable, empty or null input gives null,
 * and that objectToJson writes cID under that exact name.
 */
package com.mivavel.tools;

import static org.junit.Assert.*;

import com.mivavel.beans.CommentBean;
import com.mivavel.beans.CommentReturn;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.beans.DynamicReturn;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class JsonToolTest {

	@Test
	public void fillsNestedBeansAndListsByPropertyName() throws Exception {
		CommentReturn cr = JsonTool.jsonToObject("{\"statusCode\":5000,\"extra\":1,\"comments\":[{\"commentID\":7,\"cID\":3,"
				+ "\"commentContent\":\"hi\",\"commentUserInfo\":{\"userID\":2,\"nickname\":\"Ann\"}}]}", CommentReturn.class);
		assertEquals(5000, cr.getStatusCode());
		DynamicCommentResp c = cr.getComments().get(0);
		// The key cID must reach a bean whose accessor is getcID, despite the lower-case c.
		assertEquals(3, c.getcID());
		assertEquals("Ann", c.getCommentUserInfo().getNickname());

		DynamicReturn dr = JsonTool.jsonToObject("{\"dynamics\":[{\"dynamicID\":9,\"likeOrNot\":true,\"likes\":[{\"userID\":2}],"
				+ "\"imageLabels\":[{\"percentX\":0.5}],\"simpleUserInfo\":{\"nickname\":\"Bob\"}}]}", DynamicReturn.class);
		assertTrue(dr.getDynamics().get(0).isLikeOrNot());
		assertTrue(dr.getDynamics().get(0).getLikes() instanceof ArrayList);
		// the DAOs store these lists as blobs
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(dr.getDynamics().get(0));

		CommentBean cb = new CommentBean();
		cb.setcID(3);
		assertTrue(JsonTool.objectToJson(cb).contains("\"cID\":3"));
	}

	@Test
	public void unparsableBodyGivesNull() {
		assertNull(JsonTool.jsonToObject("fail", CommentReturn.class));
		assertNull(JsonTool.jsonToObject("", CommentReturn.class));
		assertNull(JsonTool.jsonToObject(null, CommentReturn.class));
	}
}
