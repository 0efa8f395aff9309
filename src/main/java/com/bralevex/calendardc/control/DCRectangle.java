/*
 * Draws one rectangular widget item as a plain rectangle, an oval or a rounded path, filled with a
 * color, a linear gradient or a background bitmap, with an optional stroke border and glow.
 * onPaint chooses the shape from radius: 0 gives a rectangle, negative gives an oval and positive
 * uses the path that setRoundedCorner builds. Paint objects, the gradient shader and the rounded
 * path are cached in fields and reused across paints, so setters that change their inputs only
 * take effect once those caches are rebuilt or reset. Items typed "battery", "clock" and "weather"
 * get extra drawing or image lookup on top of the shape.
 */
package com.bralevex.calendardc.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bralevex.calendardc.bean.GlowEffect;
import com.bralevex.calendardc.bean.GradientColor;
import com.bralevex.calendardc.bean.ShapeStyle;
import com.bralevex.calendardc.bean.WeatherForecast;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.NumberUtil;

import java.util.Date;

import lombok.Getter;

/**
 * Rotation and shear are applied on the canvas around the item's center, so the drawing code below
 * works in unrotated coordinates.
 */
public class DCRectangle extends DrawItem {
	private int borderColor = Color.BLACK;
	private float borderThickness = 1;
	private boolean filled = false;
	private int filledColor = Color.WHITE;
	private String roundedCorner = "";
	private ShapeStyle style = null;
	private boolean hasBackgroundImage = false;
	private Bitmap backgroundImage;
	private boolean hasGlowEffect = false;
	private int radius = 0;
	/**
	 * One anti-aliased paint is shared by every instance and used only for bitmap backgrounds.
	 */
	private static Paint backgroundPaint;
	private GradientColor gradientFilledColor;
	private float shear = 0;
	private LinearGradient gradientColor;
	@Getter
	private Paint fillPaint;
	@Getter
	private Path roundedRectPath;
	@Getter
	private RectF rectBounds; // Viền của hình chữ nhật
	@Getter
	private GlowEffect glowEffect;
	/**
	 * Used as the glow color for oval and rounded fills, while plain rectangles take the glow
	 * color from glowEffect itself.
	 */
	private int shadowColor = 0x80000001;
	private Paint borderPaint = null;
	private Matrix matrix = new Matrix();
	/**
	 * Once true, the rounded-path fill paint is not reconfigured until radius changes or this is
	 * reset through setFillPaintInitiated(false).
	 */
	private boolean fillPaintInitiated = false;
	/**
	 * Start far outside any real value so the first paint does not count as unchanged.
	 */
	private float lastAngle = -1000;
	private float lastShear = -1000;
	private int lastRadius = -1000;
	private String widgetType = "home_screen";

	static {
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
	}

	public void setBackgroundImage(Bitmap backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderPaint(Paint borderPaint) {
		this.borderPaint = borderPaint;
	}

	public void setBorderThickness(float borderThickness) {
		this.borderThickness = borderThickness;
	}

	public void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	public void setFillPaintInitiated(boolean fillPaintInitiated) {
		this.fillPaintInitiated = fillPaintInitiated;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void setGlowEffect(GlowEffect glowEffect) {
		this.glowEffect = glowEffect;
	}

	public void setGradientColor(LinearGradient gradientColor) {
		this.gradientColor = gradientColor;
	}

	public void setGradientFilledColor(GradientColor gradientFilledColor) {
		this.gradientFilledColor = gradientFilledColor;
	}

	public void setHasBackgroundImage(boolean hasBackgroundImage) {
		this.hasBackgroundImage = hasBackgroundImage;
	}

	public void setHasGlowEffect(boolean hasGlowEffect) {
		this.hasGlowEffect = hasGlowEffect;
	}

	public void setLastAngle(float lastAngle) {
		this.lastAngle = lastAngle;
	}

	public void setLastRadius(int lastRadius) {
		this.lastRadius = lastRadius;
	}

	public void setLastShear(float lastShear) {
		this.lastShear = lastShear;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setRectBounds(RectF rectBounds) {
		this.rectBounds = rectBounds;
	}

	public void setRoundedRectPath(Path roundedRectPath) {
		this.roundedRectPath = roundedRectPath;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public void setShear(float shear) {
		this.shear = shear;
	}

	public void setStyle(ShapeStyle style) {
		this.style = style;
	}

	public DCRectangle(Context _context) {
		super(_context);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true); // Bật khử răng cưa
		roundedRectPath = new Path(); // Khởi tạo Path
		rectBounds = new RectF();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public float getBorderThickness() {
		return borderThickness;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilledColor(int value) {
		filledColor = value;
	}

	public int getFilledColor() {
		return filledColor;
	}

	public String getRoundedCorner() {
		return roundedCorner;
	}

	@Override
	public void zoom(float zoomRate) {
		setZoomRate(zoomRate);
	}

	public ShapeStyle getStyle() {
		return style;
	}

	public boolean isHasBackgroundImage() {
		return hasBackgroundImage;
	}

	public Bitmap getBackgroundImage() {
		return backgroundImage;
	}

	public boolean isHasGlowEffect() {
		return hasGlowEffect;
	}

	public int getRadius() {
		return radius;
	}

	public GradientColor getGradientFilledColor() {
		return gradientFilledColor;
	}

	public float getShear() {
		return shear;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public Paint getBorderPaint() {
		return borderPaint;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public boolean isFillPaintInitiated() {
		return fillPaintInitiated;
	}

	public float getLastAngle() {
		return lastAngle;
	}

	public float getLastShear() {
		return lastShear;
	}

	public int getLastRadius() {
		return lastRadius;
	}

	public String getWidgetType() {
		return widgetType;
	}

	@Override
	public void onPaint(Canvas canvas) {
		if (!isVisible())
			return;
		// A battery item is always drawn unfilled, whatever setFilled was given earlier.
		if ("battery".equals(getType())) {
			setFilled(false);
		}

		Dimension size = getSize();
		float angle = getAngle();
		float shearAngle = getShear();
		int left = getLeft();
		// save here pairs with the restore at the end of onPaint, under the same condition, so the
		// rotation does not leak to later items.
		if (angle != 0 || shearAngle != 0) {
			canvas.save();
		}
		// The matrix is rebuilt on every paint with a nonzero angle or shear, so it pivots around
		// the current center.
		if (matrix == null || angle != 0 || shearAngle != 0) {
			if (angle != 0 || shearAngle != 0)
				matrix = new Matrix();
			if (angle != 0) {
				lastAngle = angle;
				Point center = CenterPoint();
				float px = center.x;
				float py = center.y;
				matrix.postRotate(angle, px, py);
			}
			if (shearAngle != 0) {
				lastShear = shearAngle;
				Point center = CenterPoint();
				matrix.postSkew(shearAngle, 0, center.x, center.y);
			}
		}

		Point loc = getLocation();
		if (angle != 0 || shearAngle != 0) {
			canvas.concat(matrix);

		}
		// A background image replaces the fill, border and the clock and battery overlays; it is
		// stretched to the item's full size.
		if (hasBackgroundImage && backgroundImage != null) {
			Rect srcRect = new Rect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
			Rect dstRect = new Rect(loc.x, loc.y, loc.x + size.width, loc.y + size.height);
			canvas.drawBitmap(backgroundImage, srcRect, dstRect, backgroundPaint);
		} else {
			if (isFilled()) {
				Paint paint = new Paint();
				// The local paint is configured only for radius 0 or below; positive radii draw
				// with the cached fillPaint instead.
				if (radius <= 0) {
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					if (gradientFilledColor != null)
						paint.setShader(getGradientColor());
					else
						paint.setColor(filledColor); // Màu
					// Opacity in 0..1 maps to alpha in 0..255, e.g. 0.5 gives (int) 127.5 = 127.
					if (getOpacity() != 1)
						paint.setAlpha((int) (getOpacity() * 255));

				}
				if (radius == 0) {
					if (glowEffect != null) {
						paint.setShadowLayer(glowEffect.getRadius(), glowEffect.getAdjLeft(),
								glowEffect.getAdjTop(), glowEffect.getColor());
					}
					drawRect(canvas, loc.x, loc.y, size.width, size.height, paint);
				} else if (radius <= -1) {
					RectF oval = new RectF(loc.x, loc.y, loc.x + size.width, loc.y + size.height);
					if (glowEffect != null) {
						if (!fillPaintInitiated) {
							fillPaint.setShadowLayer(glowEffect.getRadius(), glowEffect.getAdjLeft(),
									glowEffect.getAdjTop(), shadowColor);
							if (getOpacity() != 1)
								fillPaint.setAlpha((int) (getOpacity() * 255));
						}
						canvas.drawOval(oval, fillPaint);
					}
					canvas.drawOval(oval, paint);
				} else {
					// đã khởi tạo thì không cần cập nhật
					boolean initiatedPaint = (!fillPaintInitiated) || (lastRadius != radius);
					if (initiatedPaint) {
						lastRadius = radius;
						fillPaintInitiated = true;
						if (glowEffect != null)
							fillPaint.setShadowLayer(glowEffect.getRadius(), glowEffect.getAdjLeft(),
									glowEffect.getAdjTop(), shadowColor);
						if (gradientFilledColor != null)
							fillPaint.setShader(getGradientColor());
						else if (isFilled()) {
							fillPaint.setColor(filledColor);
						}
						if (getOpacity() != 1)
							fillPaint.setAlpha((int) (getOpacity() * 255));
					}
					// roundedRectPath holds the coordinates from the last setRoundedCorner call,
					// so a moved or resized item keeps drawing at the old place until that is
					// called again.
					canvas.drawPath(roundedRectPath, fillPaint);
				}
			}
			if (borderThickness > 0) {
				// The border paint is built once; later setBorderColor or setBorderThickness calls
				// do not change it unless setBorderPaint(null) is called first.
				if (borderPaint == null) {
					borderPaint = new Paint();
					borderPaint.setColor(borderColor);
					borderPaint.setAntiAlias(true);
					borderPaint.setStyle(Paint.Style.STROKE); // Viền ngoài
					borderPaint.setStrokeWidth(borderThickness);
				}
				if (radius == 0) {

					drawRect(canvas, loc.x, loc.y, size.width, size.height, borderPaint);
				} else if (radius == -1) {
					canvas.drawOval(new RectF(loc.x, loc.y, loc.x + size.width, loc.y + size.height), borderPaint);
				} else {
					canvas.drawPath(roundedRectPath, borderPaint);
				}
			}
			// Only an oval with radius exactly -1 draws clock hands; the hand object is created
			// once and kept in advanceObj for later paints.
			if (radius == -1) {
				if ("clock".equals(getType())) {
					DCClockShape clockHand;
					if (advanceObj == null) {
						clockHand = new DCClockShape(this);
						advanceObj = clockHand;
					} else {
						clockHand = (DCClockShape) advanceObj;
					}
					// Home-screen widgets get clock type 1, every other widget type gets 0.
					if ("home_screen".equals(widgetType)) {
						clockHand.setClockType(1);
					} else {
						clockHand.setClockType(0);
					}
					clockHand.setHandColor(borderColor);
					clockHand.updateHandSizes();
					clockHand.onPaint(canvas);
				}
			}
			if ("battery".equals(getType())) {
				// A new pin overlay is created on every paint.
				DCPin pin = new DCPin(this);
				pin.onPaint(canvas);
			}
		}
		if (angle != 0 || shearAngle != 0) {
			canvas.restore();
			setLeft(left);
		}
	}

	/**
	 * Computed once and cached, so the gradient keeps the location and size it had on first use;
	 * setGradientColor(null) forces a rebuild.
	 */
	private LinearGradient getGradientColor() {
		if (gradientColor != null)
			return gradientColor;
		int startColor = gradientFilledColor.getStartColor();
		int endColor = gradientFilledColor.getEndColor();
		int midColor = startColor;
		// Start color fills from 0 to the trend position, then blends into the end color by
		// position 1.
		int[] colors = { startColor, midColor, endColor };
		// Khởi tạo LinearGradient
		int width = getWidth();
		int height = getHeight();
		// The angle is negated because canvas y grows downward: angle 0 runs left to right, and
		// angle 90 gives theta -pi/2, so y0 = cy - r and y1 = cy + r, running top to bottom.
		double angle = -getGradientFilledColor().getAngle();

		double theta = Math.toRadians(angle); // Chuyển sang radian

		// Tính bán kính "R"
		double r = Math.sqrt(width * width + height * height) / 2.0;

		// Xác định điểm trung tâm của hình chữ nhật
		float cx = getLocation().x + (width / 2.0f);
		float cy = getLocation().y + (height / 2.0f);

		// Tính tọa độ bắt đầu (x0, y0) và kết thúc (x1, y1)
		float x0 = (float) (cx - r * Math.cos(theta));
		float y0 = (float) (cy + r * Math.sin(theta));
		float x1 = (float) (cx + r * Math.cos(theta));
		float y1 = (float) (cy - r * Math.sin(theta));
		float position = getGradientFilledColor().getTrend(); // Giữa gradient
		float[] positions = { 0, position, 1 }; // các vị trí 0 1
		gradientColor = new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
		return gradientColor;
	}

	private void drawRect(Canvas canvas, int x, int y, int w, int h, Paint paint) {
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	private void drawRoundRect(Canvas canvas, int x, int y, int w, int h, Paint paint) {
		canvas.drawRoundRect(x, y, x + w, y + h, this.radius, this.radius, paint);

	}

	/**
	 * Must run after setRadius and after position and size are set, because the corner radii and
	 * bounds are read here and stored in the path; each of "TL", "TR", "BL", "BR" found anywhere
	 * in the string rounds that corner.
	 */
	public void setRoundedCorner(String corners) {
		roundedCorner = corners;

		float tl = roundedCorner.contains("TL") ? radius : 0; // Góc trên trái
		float tr = roundedCorner.contains("TR") ? radius : 0; // Góc trên phải
		float bl = roundedCorner.contains("BL") ? radius : 0; // Góc dưới trái
		float br = roundedCorner.contains("BR") ? radius : 0; // Góc dưới phải

		roundedRectPath.reset();
		// Path.addRoundRect takes x and y radius pairs clockwise from top-left: top-left,
		// top-right, bottom-right, bottom-left.
		float[] radiilocal = new float[] { tl, tl, tr, tr, br, br, bl, bl };
		float x3 = getLeft();
		float y3 = getTop();
		float width = x3 + getWidth();
		float height = y3 + getHeight();
		rectBounds = new RectF();
		rectBounds.set(x3, y3, width, height);
		roundedRectPath.addRoundRect(rectBounds, radiilocal, Path.Direction.CW);
	}

	/**
	 * Only "weather" items have parameters to format; a null type is skipped.
	 */
	public void formatParams(Date date) {
		if (getType() == null)
			return;
		if (getType().equals("weather"))
			formatWeather(date);
	}

	private void formatWeather(Date date) { // Weather_0 và sau đó dặt theo
											// weather_1 weather_2...
		hasBackgroundImage = true;
		try {
			if (style != null) {
				// FuncValue "0" takes the current-weather icon; any other number is matched
				// against each forecast day's index, and the first match's code looks up the icon.
				if ("0".equals(style.FuncValue)) {// Hôm nay
					backgroundImage = AppParam.currentWeatherIcon;

				} else if (style.FuncValue != null && NumberUtil.isNumber(style.FuncValue)) {
					// Dữ liệu thời tiết
					int dayIndex = NumberUtil.parseInt(style.FuncValue, 0);
					for (WeatherForecast.WeatherDay weatherDay : AppParam.weatherForecastInfo.getWeatherDays())
						if (weatherDay.getDayTh() == dayIndex) {
							String icon = weatherDay.getCode();
							backgroundImage = AppParam.forecastIcon.get(icon);
							break;
						}
				}
			}
		} catch (Exception e) {
		}
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	@Override
	public DCRectangle clone() {
		try {
			DCRectangle copy = (DCRectangle) super.clone();
			copy.fillPaint = fillPaint != null ? new Paint(fillPaint) : null;
			copy.borderPaint = borderPaint != null ? new Paint(borderPaint) : null;
			copy.roundedRectPath = roundedRectPath != null ? new Path(roundedRectPath) : null;
			copy.rectBounds = rectBounds != null ? new RectF(rectBounds) : null;
			copy.matrix = matrix != null ? new Matrix(matrix) : null;
			return copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

}
