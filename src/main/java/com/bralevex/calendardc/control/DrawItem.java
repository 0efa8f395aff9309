/*
 * Abstract base for items drawn on a Canvas. It holds position, size, z-order, opacity, rotation
 * angle, visibility and zoom settings that subclasses use when they paint and zoom. Placement is
 * kept as a Point location and a Dimension size. The top, left, width and height accessors read
 * these, and they write by replacing the whole Point or Dimension through setLocation and setSize.
 * Subclasses must supply onPaint for drawing and zoom for rescaling; the other members here only
 * store and return values.
 */
package com.bralevex.calendardc.control;

import android.content.Context;
import android.graphics.Canvas;

public abstract class DrawItem implements Cloneable{
	
	/**
	 * Public field that is also reachable through getContext and setContext; the constructor does
	 * not assign it, so it stays null until setContext is called or a subclass sets it.
	 */
	public Context context;
	
	private Object tag = null;
	private String name;
	private Point location = new Point(0, 0);
	private Dimension size = new Dimension(0, 0);
	private boolean movable = false;
	private boolean changed = false;
	private int zOrder;
	private float opacity = 1.0f;
	public String	type;
	public Object	advanceObj = null;
	private boolean	visible = true;
	private int angle = 0;
	private String	appLang = "en";
	private boolean allowRotate = true;
	private Object value;
	
	/**
	 * Both rates start at 1; nothing in this class applies them, they are only stored for callers
	 * and subclasses to read back.
	 */
	private float			zoomRate			= 1f;
	private float			resizeRate			= 1f;
	private boolean			allowResizeByZoomRate	= true;
	/**
	 * Null until setRotatePoint is called, so getRotatePoint returns null before then.
	 */
	private Point	rotatePoint;
	
	public void setAdvanceObj(Object advanceObj) {
		this.advanceObj = advanceObj;
	}

	public void setAllowResizeByZoomRate(boolean allowResizeByZoomRate) {
		this.allowResizeByZoomRate = allowResizeByZoomRate;
	}

	public void setAllowRotate(boolean allowRotate) {
		this.allowRotate = allowRotate;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setAppLang(String appLang) {
		this.appLang = appLang;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setResizeRate(float resizeRate) {
		this.resizeRate = resizeRate;
	}

	public void setRotatePoint(Point rotatePoint) {
		this.rotatePoint = rotatePoint;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public void setZoomRate(float zoomRate) {
		this.zoomRate = zoomRate;
	}
	
	
	public DrawItem(Context context){
		
	}
	
	public Object getTag() {
		return tag;
	}

	public String getName(){
		return name;
	}

	public Dimension getSize(){
		return size;
	}

	public Point getLocation(){
		return location;
	}

	public boolean isMovable(){
		return movable;
	}

	public boolean isChanged(){
		return changed;
	}

	public int getZOrder(){
		return zOrder;
	}

	public float getOpacity(){
		return opacity;
	}

	public String getType(){
		return type;
	}

	public Object getAdvanceObj(){
		return advanceObj;
	}

	public boolean isVisible(){
		return visible;
	}

	public int getAngle(){
		return angle;
	}

	public String getAppLang(){
		return appLang;
	}
	/**
	 *  旋转的圆心 点
	 *  旋转时直接传递这个圆心点 进行换算 获取坐标
	 */
	public Point getRotatePoint(){
		return rotatePoint;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Adds half the size to the location using integer division: location (10, 20) and size (31,
	 * 40) give (10 + 15, 20 + 20) = (25, 40).
	 */
	public Point CenterPoint(){//圆心
		return new Point((location.x + size.width / 2), 
							   (location.y + size.height / 2));
	}

	/**
	 * Builds a new Point instead of changing the current one, so a Point earlier passed to
	 * setLocation or returned by getLocation is left as it was; setLeft, setWidth and setHeight
	 * follow the same pattern with Point and Dimension.
	 */
	public void setTop(int y){
		setLocation(new Point(location.x, y));
	}

	public int getTop(){
		return location.y;
	}

	public void setLeft(int x){
		setLocation(new Point(x, location.y));
	}

	public int getLeft(){
		return location.x;
	}

	public void setWidth(int width){
		setSize(new Dimension(width, size.height));
	}

	public int getWidth(){
		return size.width;
	}

	public void setHeight(int height){
		setSize(new Dimension(size.width, height));
	}

	public int getHeight(){
		return size.height;
	}

	/**
	 * Each subclass decides how the stored opacity, angle, visibility and zoom values affect what
	 * it draws.
	 */
	public abstract void onPaint(Canvas canvas);
	
	public boolean isAllowRotate() {
		return allowRotate;
	}

	public float getZoomRate(){
		return zoomRate;
	}

	public float getResizeRate(){
		return resizeRate;
	}

	public boolean isAllowResizeByZoomRate(){
		return allowResizeByZoomRate;
	}

	public abstract void zoom(float rate);

	/**
	 * Both bound methods build a fresh Rectangle from the current location and size, so changing
	 * the returned object does not move or resize the item.
	 */
	public Rectangle getOrgBound() {
		return new Rectangle(this.location.x,this.location.y,this.size.width,this.size.height);
	}
	
	public Rectangle getBound(){
		return new Rectangle(this.location.x,this.location.y,this.size.width,this.size.height);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
