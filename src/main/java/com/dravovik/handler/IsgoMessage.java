/*
 * Mutable holder for one handler message: doWhat selects the action, doHow carries its payload and
 * target names a MessageTarget.
 */
package com.dravovik.handler;

import com.dravovik.enumaction.ActionEnum;
import com.dravovik.interfacelistener.MessageTarget;

public class IsgoMessage {

	private MessageTarget target;
	/**
	 * The handlers return without doing anything while this is null.
	 */
	private ActionEnum doWhat;
	private Object doHow;

	public MessageTarget getTarget() {
		return target;
	}

	public void setTarget(MessageTarget target) {
		this.target = target;
	}

	public ActionEnum getDoWhat() {
		return doWhat;
	}

	public void setDoWhat(ActionEnum doWhat) {
		this.doWhat = doWhat;
	}

	public Object getDoHow() {
		return doHow;
	}

	public void setDoHow(Object doHow) {
		this.doHow = doHow;
	}
}
