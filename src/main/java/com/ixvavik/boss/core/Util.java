/*
 * Static math and colour helpers for game logic in screen space, where y grows downward. Angles
 * are radians in [0, 2π), measured clockwise from straight up, and angleDifference and maxAngle
 * turn a heading toward a target along the shorter way round. Colour helpers treat ints as packed
 * ARGB with 8 bits per channel. Circle tests compare squared distances.
 */
package com.ixvavik.boss.core;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class Util {

	public static int sign(int x) {
		return (x == 0 ? 0 : (x < 0 ? -1 : 1));
	}

	public static float randomPlusMinus(float amount) {
		// Math.random is in [0, 1), so the result lies in (-amount/2, amount/2].
		return (float) (0.5 - Math.random()) * amount;
	}

	public static int colorBlend(int colorA, int colorB, float amount) {
		final byte ALPHA_CHANNEL = 24;
		final byte RED_CHANNEL = 16;
		final byte GREEN_CHANNEL = 8;
		final byte BLUE_CHANNEL = 0;

		// amount 0 returns colorA and 1 returns colorB; black and white at 0.5 give 127 per
		// channel, or 0xFF7F7F7F.
		final float inverseAmount = 1.0f - amount;

		int a = (int) (((float) ((colorA >> ALPHA_CHANNEL) & 0xff) * inverseAmount)
				+ ((float) ((colorB >> ALPHA_CHANNEL) & 0xff) * amount));

		int r = (int) (((float) ((colorA >> RED_CHANNEL) & 0xff) * inverseAmount)
				+ ((float) ((colorB >> RED_CHANNEL) & 0xff) * amount));

		int g = (int) (((float) ((colorA >> GREEN_CHANNEL) & 0xff) * inverseAmount)
				+ ((float) ((colorB >> GREEN_CHANNEL) & 0xff) * amount));

		int b = (int) (((float) ((colorA >> BLUE_CHANNEL) & 0xff) * inverseAmount)
				+ ((float) ((colorB >> BLUE_CHANNEL) & 0xff) * amount));

		// Each channel is masked to 0–255 before mixing, so shifting alpha 255 into the top byte
		// yields a negative int, which is the normal packed form.
		return a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b
				<< BLUE_CHANNEL;
	}

	public static int getSafePixel(Bitmap bitmap, int x, int y) {
		int pixel = 0;

		// read under the bitmap's lock so other threads can't modify it meanwhile
		synchronized (bitmap) {
			pixel = bitmap.getPixel(x, y);
		}

		return pixel;
	}

	public static int alpha(int maxAlpha, float factor) {
		// Clamped to 0–255: max 200 with factor 1.5 gives 300, returned as 255.
		int alpha = (int) ((float) maxAlpha * factor);
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		return alpha;
	}

	public static float dot(float x1, float y1, float x2, float y2) {
		return (x1 * x2 + y1 * y2);
	}

	public static float dot(PointF p1, PointF p2) {
		return p1.x * p2.x + p1.y * p2.y;
	}

	public static float angle(PointF p1, PointF p2) {
		return angle(p1.x, p1.y, p2.x, p2.y);
	}

	public static float angle(float x1, float y1, float x2, float y2) {
		// atan(x/y), corrected into the range [0, 2*PI)
		final double NEGATIVE_Y_OFFET = Math.PI;
		final double ATAN_CORRECTION = 2 * Math.PI;
		final float NEGATIVE_X = (float) (3 * Math.PI / 2);
		final float POSITIVE_X = (float) (Math.PI / 2);

		float angle = 0.0f;
		float dx = x2 - x1;
		// y1 - y2 flips screen y so up is 0, right π/2, down π and left 3π/2.
		float dy = y1 - y2;

		// check for a zero y difference, where atan can't be used
		if (dy == 0.0f) {
			// Equal points also fall here and return 3π/2, since dx is not positive.
			angle = (dx > 0.0f ? POSITIVE_X : NEGATIVE_X);

		} else {
			angle = (float) Math.atan((dx) / (dy));

			// if the y value is negative then offset it
			if (dy < 0.0f) {
				// Example: dx 1, dy -1 (down-right) gives atan(-1) = -π/4, plus π is 3π/4.
				angle += NEGATIVE_Y_OFFET;
			}

			// correct the angle
			if (angle < 0.0f) {
				// Example: dx -1, dy 1 (up-left) gives -π/4, plus 2π is 7π/4.
				angle += ATAN_CORRECTION;
			}
		}
		return angle;
	}

	public static boolean circleHit(float x1, float y1, float x2, float y2,
			float radius) {
		float distanceSquared = distanceSquared(x1, y1, x2, y2);

		// Strict comparison, so points exactly radius apart do not hit.
		return distanceSquared < radius * radius;
	}

	public static boolean circleHit(PointF a, PointF b, float radius) {
		float distanceSquared = distanceSquared(a.x, a.y, b.x, b.y);

		return distanceSquared < radius * radius;
	}

	private static float distanceSquared(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		// Reversed subtraction order does not matter once squared.
		float dy = y2 - y1;

		return dx * dx + dy * dy;
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(distanceSquared(x1, y1, x2, y2));
	}

	public static float distance(PointF a, PointF b) {
		// Coordinates are cast to int first, truncating toward zero: (0.9, 0) and (0, 0) measure
		// 0.
		return Util.distance((int) a.x, (int) a.y, (int) b.x, (int) b.y);
	}

	public static float distanceX(float x1, float x2) {
		return Math.abs(x1 - x2);
	}

	public static float maxAngle(float angle, float angleNext, float maxChange) {
		float angleDiff = Util.angleDifference(angle, angleNext);

		if (Math.abs(angleDiff) > maxChange) {
			// The step keeps its direction but is capped, so the heading turns at most maxChange
			// per call.
			angleDiff = maxChange * Math.signum(angleDiff);
		}

		// angleDiff is angle - angleNext, so subtracting it moves toward angleNext; the checks
		// below wrap the result back into [0, 2π].
		angle -= angleDiff;

		if (angle < 0) {
			angle += (2 * Math.PI);
		}

		if (angle > 2 * Math.PI) {
			angle -= (2 * Math.PI);
		}

		return angle;
	}

	public static float angleDifference(float angle, float angleNext) {
		float angleDiff = angle - angleNext;

		if (angleDiff > Math.PI) {
			// Wraps the long way into the short way: angle 6.1, next 0.1 gives -(2π - 6.1 + 0.1) ≈
			// -0.28, a turn forward across zero.
			angleDiff = (float) ((2 * Math.PI) - angle + angleNext) * -1;
		} else if (angleDiff < -Math.PI) {
			// Angle 0.1, next 6.1 gives 2π - 6.1 + 0.1 ≈ 0.28; maxAngle then subtracts it, turning
			// backward across zero to 6.1.
			angleDiff = (float) ((2 * Math.PI) - angleNext + angle);
		}

		return angleDiff;
	}

	public static boolean masked(int bits, int mask) {
		// True when any bit of mask is set in bits, not only when all are.
		return ((bits & mask) != 0);
	}
}
