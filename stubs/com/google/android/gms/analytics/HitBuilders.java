package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics HitBuilders, written for this project. An event
 * hit is a map with the keys "category", "action", "label" and "value" (the number as text).
 */
public final class HitBuilders
{
	private HitBuilders()
	{
	}

	public static class EventBuilder
	{
		private final Map<String, String> mFields = new HashMap<String, String>();

		public EventBuilder setCategory(String category)
		{
			mFields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			mFields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			mFields.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			mFields.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(mFields);
		}
	}
}
