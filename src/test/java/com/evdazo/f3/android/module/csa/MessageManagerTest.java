/*
 * Saves chat messages into the table for module 3 and start number "a" and reads them back through
 * MessageManager's paging, id lookups, delete and update. Messages carry service id 7, so lookups
 * for service 8 find none.
 */
package com.evdazo.f3.android.module.csa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdazo.f3.android.util.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

	private static final int MODULE = 3;
	private static final String START = "a";
	private static final int CS = 7;

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void createTable() {
		// Creates this module's message table before each test.
		CsaDatabase.createNewsTable(MODULE, START, new DataBaseHelper(context).getWritableDatabase(), false);
	}

	private static ChatMsgItem message(int msgId) {
		ChatMsgItem item = new ChatMsgItem();
		item.setMsgId(msgId);
		item.setCsId(CS);
		item.setConId(1);
		item.setMsgType(0);
		item.setMsgStr("消息" + msgId);
		// Even ids get isComMeg true, checked for message 8 below.
		item.setComMeg(msgId % 2 == 0);
		return item;
	}

	private void saveIds(int from, int to) {
		List<ChatMsgItem> batch = new ArrayList<>();
		for (int id = from; id <= to; id++) {
			batch.add(message(id));
		}
		assertTrue(MessageManager.saveMessageToDB(context, batch, MODULE, START));
	}

	private List<String> page(int maxId, int pageNum, boolean isDESC) {
		List<String> ids = new ArrayList<>();
		for (ChatMsgItem item : MessageManager.getMessageListFromDB(context, MODULE, CS, maxId, pageNum, isDESC, START)) {
			ids.add(item.getMsgId());
		}
		return ids;
	}

	@Test
	public void savedBatchIsPagedBackOldestFirst() {
		saveIds(1, 10);
		// With maxId 8 and page size 3, descending takes the three ids below 8 and ascending the
		// three ending at 8; both lists come back oldest first.
		assertEquals(List.of("5", "6", "7"), page(8, 3, true));
		assertEquals(List.of("6", "7", "8"), page(8, 3, false));
		ChatMsgItem eight = MessageManager.getMessageListFromDB(context, MODULE, CS, 8, 1, false, START).get(0);
		assertEquals("消息8", eight.getMsgStr());
		assertTrue(eight.isComMeg());
	}

	@Test
	public void badItemRollsBackTheWholeBatch() {
		List<ChatMsgItem> batch = new ArrayList<>(List.of(message(1), message(2)));
		batch.add(new ChatMsgItem()); // its message id is unset, so not a number
		// One bad item fails the save and leaves none of the batch stored, as the empty page
		// shows.
		assertFalse(MessageManager.saveMessageToDB(context, batch, MODULE, START));
		assertEquals(List.of(), page(100, 10, false));
	}

	@Test
	public void idsOfACustomerService() {
		saveIds(4, 9);
		// Six rows for ids 4 to 9: getMaxId gives "6" while getMaxMsgId gives 9 and getMinId the
		// lowest message id, "4".
		assertEquals("6", MessageManager.getMaxId(context, MODULE, CS, START));
		assertEquals(9, MessageManager.getMaxMsgId(context, MODULE, CS, START));
		assertEquals("4", MessageManager.getMinId(context, MODULE, CS, START));
		// For a service with no rows each lookup has its own empty value: "0", 0 and the empty
		// string.
		assertEquals("0", MessageManager.getMaxId(context, MODULE, CS + 1, START));
		assertEquals(0, MessageManager.getMaxMsgId(context, MODULE, CS + 1, START));
		assertEquals("", MessageManager.getMinId(context, MODULE, CS + 1, START));
	}

	@Test
	public void deleteByLocalIdAndUpdateAfterSending() {
		saveIds(1, 3);
		// getId gives the local key of message 2, which is what the delete takes.
		String localId = MessageManager.getMessageListFromDB(context, MODULE, CS, 2, 1, false, START).get(0).getId();
		assertTrue(MessageManager.deletemsgFromDBByMsgId(context, localId, MODULE, START));
		assertEquals(List.of("1", "3"), page(100, 10, false));

		// Finds the row by the text "3" and gives it message id 500; it then reads back with
		// status 1.
		assertTrue(MessageManager.updateMsgIdAndConIdByGuid(context, MODULE, 500, "3", 1, START));
		ChatMsgItem sent = MessageManager.getMessageListFromDB(context, MODULE, CS, 500, 1, false, START).get(0);
		assertEquals("500", sent.getMsgId());
		assertEquals(1, sent.getStatus());
		assertEquals(List.of("1", "500"), page(1000, 10, false));
	}
}
