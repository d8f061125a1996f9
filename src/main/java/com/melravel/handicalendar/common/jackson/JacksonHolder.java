/*
 * HashMap from JSON field names to values, with typed getters that check the stored value's exact
 * class. The values are String, Long, Double, Boolean, null, a nested JacksonHolder or a
 * List<JacksonHolder>, as JacksonDeserializer builds them. The *Value getters return the default
 * on a missing key or class mismatch, and the *OrThrow getters throw RuntimeException instead.
 */
package com.melravel.handicalendar.common.jackson;

import java.util.HashMap;

public class JacksonHolder extends HashMap<String, Object> {
	private static final long serialVersionUID = -8854379250017965542L;
	
	/**
	 * Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(final String key) {
		return (T) super.get(key);
	}
	
	/**
	 * A key stored with null returns null, not the default.
	 */
	public String getStringValue(final String key, final String defaultValue){
		if(this.containsKey(key) && ( get(key) == null || String.class.equals(get(key).getClass()))){
			return this.get(key);
		} else {
			return defaultValue;
		}
	}
	
	public boolean getBooleanValue(final String key, final boolean defaultValue){
		if(this.containsKey(key) && get(key) != null && Boolean.class.equals(get(key).getClass())){
			return this.get(key);
		} else {
			return defaultValue;
		}
	}

	public long getLongValue(final String key, final long defaultValue){
		if(this.containsKey(key) && get(key) != null && Long.class.equals(get(key).getClass())){
			return this.get(key);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Narrowing cast: a stored Long of 4294967297 becomes 1. An Integer stored by a caller fails
	 * the Long class check and yields the default.
	 */
	public int getIntValue(final String key, final int defaultValue){
		return (int) getLongValue(key, defaultValue);
	}
	
	public double getDoubleValue(final String key, final double defaultValue){
		if(this.containsKey(key) && get(key) != null && Double.class.equals(get(key).getClass())){
			return this.get(key);
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * && binds tighter than ||, so this throws only for a missing key or a non-null non-String
	 * value; a stored null is returned.
	 */
	public String getStringOrThrow(final String key){
		if(!this.containsKey(key) || get(key) != null && !String.class.equals(get(key).getClass())){
			throw new RuntimeException("JacksonHolder: String value for \"" + key + "\" doesn't exist");
		} else {
			return this.get(key);
		}		
	}

	public long getLongOrThrow(final String key){
		if(!this.containsKey(key) || get(key) == null || !Long.class.equals(get(key).getClass())){
			throw new RuntimeException("JacksonHolder: Long value for \"" + key + "\" doesn't exist");
		} else {
			return this.get(key);
		}		
	}

	public boolean getBooleanOrThrow(final String key){
		if(!this.containsKey(key) || get(key) == null || !Boolean.class.equals(get(key).getClass())){
			throw new RuntimeException("JacksonHolder: Boolean value for \"" + key + "\" doesn't exist");
		} else {
			return this.get(key);
		}		
	}
}
