package com.bralatix.sdk.util;

/** A width and a height in some unit; a side below 1 is unset. */
public final class Dimensions<T extends Number> {
	private final T width;
	private final T height;

	private Dimensions(T width, T height) {
		this.width = width;
		this.height = height;
	}

	public static Dimensions<Integer> getInstanceInPixels(int width, int height) {
		return new Dimensions<>(width, height);
	}

	public T getWidth() {
		return this.width;
	}

	public T getHeight() {
		return this.height;
	}

	public boolean hasAtLeastOneValidDimension() {
		return this.width.doubleValue() > 0 || this.height.doubleValue() > 0;
	}

	/** These dimensions shrunk to fit inside max, keeping their aspect ratio; unset sides of max don't constrain. */
	public static Dimensions<Integer> scaleToFit(Dimensions<Integer> size, Dimensions<Integer> max) {
		double f = 1;
		if (max.width > 0 && size.width > max.width) {
			f = (double) max.width / size.width;
		}
		if (max.height > 0 && size.height * f > max.height) {
			f = (double) max.height / size.height;
		}
		return getInstanceInPixels((int) Math.round(size.width * f), (int) Math.round(size.height * f));
	}

	@Override
	public String toString() {
		return this.width + "x" + this.height;
	}
}
