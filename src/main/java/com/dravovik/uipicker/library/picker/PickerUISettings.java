/*
 * Holds three read-only flags for a picker, set through a fluent Builder whose with-methods return
 * the same builder so calls chain before build.
 */
package com.dravovik.uipicker.library.picker;

/**
 * Options of a PickerUI, made with {@link Builder}. All default to false.
 */
public class PickerUISettings {

	/** 选中后自动收起 */
	private boolean autoDismiss;
	/** 点击条目即可选中(否则只能滚动选中) */
	private boolean itemsClickables;
	/** Accepted for compatibility; the picker draws no blur. */
	private boolean useBlur;

	/**
	 * Copies the builder's values, so changing the builder after build leaves this object as it
	 * was, and one builder can serve several builds.
	 */
	private PickerUISettings(Builder builder) {
		autoDismiss = builder.autoDismiss;
		itemsClickables = builder.itemsClickables;
		useBlur = builder.useBlur;
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public boolean isItemsClickables() {
		return itemsClickables;
	}

	public boolean isUseBlur() {
		return useBlur;
	}

	public static class Builder {
		private boolean autoDismiss;
		private boolean itemsClickables;
		private boolean useBlur;

		public Builder withAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
			return this;
		}

		public Builder withItemsClickables(boolean itemsClickables) {
			this.itemsClickables = itemsClickables;
			return this;
		}

		public Builder withUseBlur(boolean useBlur) {
			this.useBlur = useBlur;
			return this;
		}

		public PickerUISettings build() {
			return new PickerUISettings(this);
		}
	}
}
