package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class StatisticsEvent {
	private int eventId;
	private String eventValue = null;
	/**
	 * A bit set of FLAG_ID and FLAG_VALUE. Setters OR bits in and nothing clears them, so a field
	 * once set stays marked.
	 */
	private int changeFlags = 0;

	public static final String ID = "event_id";
	public static final int FLAG_ID = 0x0001;

	public static final String COLUMN_EVENT_VALUE = "event_value";
	public static final int FLAG_VALUE = 0x0002;

	/**
	 * @return the eventValue
	 */
	public String getEventValue() {
		return eventValue;
	}

	/**
	 * @param eventValue
	 *            the eventValue to set
	 */
	public void setEventValue(String eventValue) {
		changeFlags |= FLAG_VALUE;
		this.eventValue = eventValue;
	}

	/**
	 * @return the eventId
	 */
	public long getEventId() {
		return eventId;
	}

	/**
	 * @param eventId
	 *            the eventId to set
	 */
	public void setEventId(int eventId) {
		changeFlags |= FLAG_ID;
		this.eventId = eventId;
	}

	/**
	 * Loads through the setters, so a loaded event has both flags set and toContentValues then
	 * includes event_value. A cursor error, such as getColumnIndex returning -1 for a missing
	 * column, is rethrown as ConvertException.
	 */
	public void fromCursor(Cursor c) throws ConvertException {
		try {
			setEventId(c.getInt(c.getColumnIndex(ID)));
			setEventValue(c.getString(c.getColumnIndex(COLUMN_EVENT_VALUE)));

		} catch (Exception e) {
			throw new ConvertException("convert failed", e);
		}
	}

	/**
	 * event_id is never written, even when FLAG_ID is set, so inserts leave the id to
	 * AUTOINCREMENT. With flags 0x0001 the result is empty; with 0x0002 or 0x0003 it holds
	 * event_value.
	 */
	public ContentValues buildValues(int changeFlags) {
		ContentValues values = new ContentValues();
		// 只有被改变的字段才需要加载
		if ((changeFlags & FLAG_VALUE) > 0) {
			values.put(COLUMN_EVENT_VALUE, getEventValue());
		}

		return values;
	}

	public ContentValues toContentValues() {
		return buildValues(changeFlags);
	}
}
