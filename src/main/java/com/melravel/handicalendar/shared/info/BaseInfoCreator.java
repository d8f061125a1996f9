/*
 * Abstract factory whose subclasses return a new BaseInfoItem from create.
 */
package com.melravel.handicalendar.shared.info;

public abstract class BaseInfoCreator {
	public abstract BaseInfoItem create();
}
