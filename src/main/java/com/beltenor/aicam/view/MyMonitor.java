/*
 * A SurfaceView that draws decoded video bitmaps from one channel of an attached Camera and lets
 * the user pan and pinch-zoom the picture. attachCamera registers this view as the camera's IOTC
 * listener, so receiveFrameData gets each bitmap, drops frames from other channels and draws the
 * rest scaled into displayRect. surfaceChanged must run with a positive size before any frame is
 * drawn; it sets screenRect and resets displayRect and the orig* bounds to the full surface.
 * onTouch runs a small state machine in touchMode that reshapes displayRect, while taps with
 * little movement are reported to a MonitorClickListener.
 */
package com.beltenor.aicam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Process;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tutk.IOTC.APPInfo;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Zoom_Listener;
import com.tutk.Logger.Glog;
import com.tutk.kalay.R;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/***
 * You can do camera operations in MyMonitor
 * 可以在 MyMonitor 里进行监视器操作
 * @see com.tutk.IOTC.Camera
 *
 */
@SuppressLint("NewApi") public class MyMonitor extends SurfaceView 
										implements IMonitor, GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener,IRegisterIOTCListener,Zoom_Listener
{

	/**
	 * Updated only after a pinch step; both the pan and zoom move handlers skip events arriving
	 * within 33 ms of it.
	 */
	private long lastFrameTime;
	private Camera camera = null;
	private Bitmap videoBitmap;
	/**
	 * Static, so it holds the last frame rate reported to any instance.
	 */
	public static int keepFPS = 0;
	/**
	 * Bounds of the unzoomed picture; onTouch and onFling treat any difference between these and
	 * displayRect as zoomed.
	 */
	private int origLeft, origTop, origRight, origBottom;
	public boolean mEnableDither = false;
	/**
	 * 0 does nothing on move, 1 pans a zoomed picture, 2 pinch-zooms.
	 */
	private int touchMode = 0;

	/**
	 * lastPoint is the pan reference, advanced on each accepted move; downPoint is the first
	 * touch, used for the 20-pixel click slop.
	 */
	private PointF lastPoint = new PointF();
	private PointF downPoint = new PointF();
	private PointF viewCenter = new PointF();
	private PointF bitmapCenter = new PointF();
	private float startDistance = 0;
	/**
	 * Cumulative zoom factor, kept between 1 and maxZoom by the pinch handler.
	 */
	private float zoomScale = 1.0f;
	private float maxZoom = 2.0f;
	private GestureDetector gestureDetector;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * displayRect is where the whole bitmap is drawn and may extend past the surface when zoomed;
	 * screenRect is the surface size.
	 */
	private Rect displayRect= new Rect();
	private Rect screenRect = new Rect();
	
	private Paint paint = new Paint();
	private Lock lock = new ReentrantLock();
	private boolean frameDrawn = false;
	/**
	 * -1 after deattachCamera, until attachCamera sets a channel.
	 */
	private int channelIndex = -1;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private int backgroundColor = Color.BLACK;	
	/**
	 * Set on each touch or second pointer down; cleared once movement exceeds 20 pixels or a click
	 * has fired.
	 */
	private boolean clickPending = false;
	private boolean attached = false;
	private MonitorClickListener clickListener = null;
	/**
	 * When false, onTouch declines every event, so no pan, zoom or click happens.
	 */
	private boolean ptzEnabled = true;
	private boolean fixXY = false;

	/**設定PTZ可以或不可以使用 */
	public void setPTZ(boolean state)
	{
		ptzEnabled = state;
	}
	
	/**固定XY座標 */
	public void setFixXY(boolean xyfixed)
	{
		fixXY = xyfixed;
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void setOnGestureListener(GestureDetector gestureDetector) {
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setMonitorBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**緩衝尺寸變換回調函數*/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Locks on this instance; any new surface size resets the picture to unzoomed at full
		// surface size.
		synchronized (this) {
			if( width > 0 && height > 0 )
				surfaceSized = true;
			
			screenRect.set(0, 0, width, height);
			displayRect.set(0, 0, width, height);
			origLeft = displayRect.left;
			origTop = displayRect.top;
			origRight = displayRect.right;
			origBottom = displayRect.bottom;
			zoomScale = 1.0f;
			
			// Both centres are set to the middle of the surface.
			midPoint(viewCenter, origLeft, origTop, origRight, origBottom);
			midPoint(bitmapCenter, origLeft, origTop, origRight, origBottom);
		}
	}

	@Override
	public void callSurfaceChange() {
	}
	
	/**緩衝創建回調函數*/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	public MyMonitor(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		//校驗APP資訊,失敗則結束進程
		boolean ret = APPInfo.checkAPPInfo(context);
		if (!ret) {
			Process.killProcess(Process.myPid());
		}
		surfaceHolder =  getHolder(); 
		// Registering is what lets surfaceChanged receive sizes, and drawing waits for that.
		surfaceHolder.addCallback(this);
	
		// This detector only sees events that onTouch passes it; its return values do not change
		// what onTouch returns.
		gestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		setLongClickable(true);
		
	}

	/***
	 * 连接摄像机并指定通道编号 
	 */
	@Override
	public void attachCamera(Camera camera, int chIndex)
	{
		this.camera = camera;
		// The camera is stored before registering so that frame callbacks can use it.
		this.camera.registerIOTCListener(this);
		channelIndex = chIndex;
		attached = true;
	}

	/***摄像机断开连接*/
	@Override
	public void deattachCamera() {
		// Setting the channel to -1 first means frames that still arrive fail the channel check
		// and are dropped.
		channelIndex = -1;
		
		if(camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void snapshot(String fileName) {
	}

	private boolean surfaceSized = false;
	
	private Paint framePaint = new Paint();
	
	/***
	 * Display the video 
	 * bitmap is bitmap data received from the remote device
	 * 显示视频图像
	 * bitmap是从远程设备收到的视频图像位图数据
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp,boolean isIframe)
	{
		//防止未調用surfaceChanged函數前，無法繪圖
		if (surfaceSized == false)
			return;

		Canvas videoCanvas = null;

		// Frames from any other channel, and null bitmaps, are ignored.
		if (channelIndex != avChannel || bmp == null)
		{
			return;
		}
		
		// This view keeps each frame bitmap until the next one arrives and then recycles it, so
		// callers must not reuse a bitmap they have passed in.
		if (videoBitmap != null) {
			videoBitmap.recycle();
			videoBitmap = null;
		}

		if(bmp == null) {
			bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
		}
		
		videoBitmap = bmp;
		frameDrawn = false;
		
		// On the first frame (sizes start at 0) or on a resolution change, such as 640x360 to
		// 1280x720, the zoom is reset so the new frame fills the surface.
		if (bmp.getWidth() > 0 && bmp.getHeight() > 0 && 
			(bmp.getWidth() != bitmapWidth || bmp.getHeight() != bitmapHeight)) {
			bitmapWidth = bmp.getWidth();
			bitmapHeight = bmp.getHeight();
			
			displayRect.set(0, 0, screenRect.right, screenRect.bottom);
			origLeft = displayRect.left;
			origTop = displayRect.top;
			origRight = displayRect.right;
			origBottom = displayRect.bottom;
			zoomScale = 1.0f;
			
			midPoint(viewCenter, origLeft, origTop, origRight, origBottom);
			midPoint(bitmapCenter, origLeft, origTop, origRight, origBottom);
			Glog.I("IOTCamera", "Change canvas size (" + (displayRect.right - displayRect.left)
			                 + ", " + (displayRect.bottom - displayRect.top) + ")");
		}

		if (videoBitmap == null || videoBitmap.isRecycled()) {
			return;
		}
		
		if( frameDrawn == false ){
			try {
				// lockCanvas can return null when the surface is not ready; in that case nothing
				// is drawn, and the finally block posts only a canvas that was actually locked.
				videoCanvas = surfaceHolder.lockCanvas();
				if (videoCanvas != null) {

					// Black, the default, is drawn as the white colour resource, so only a
					// non-black colour set through setMonitorBackgroundColor is used as given.
					if(backgroundColor != Color.BLACK)
					{
						videoCanvas.drawColor(backgroundColor);
					}
					else
					{
						videoCanvas.drawColor(getResources().getColor(R.color.white));
					}
					
					// Timing is logged only for the camera's first frame, and the flag is then
					// cleared.
					if(this.camera.getIsFirstFrame()) {
						Glog.D("TestTool", "Try videoCanvas.drawBitmap.");	
					}
					// With a null source rect the whole bitmap is scaled into displayRect; any
					// part outside the surface is clipped.
					videoCanvas.drawBitmap(videoBitmap, null, displayRect, paint);
					if(this.camera.getIsFirstFrame()) {
						Glog.D("TestTool", "Try videoCanvas.drawBitmap.(Done)\n"
								+ "Stop timer:" + System.currentTimeMillis() + " ms.\n"
								+ "Decode first frame(software):" +
								(System.currentTimeMillis() - this.camera.getIpCamStartTime()) / 1000.0f + " s.");
						this.camera.setIsFirstFrame(false);
					}
					
					frameDrawn = true;
				}
			} catch (Exception e) {
				Glog.D("videoCanvas Error", "videoCanvas Error");
			} finally {
				if (videoCanvas != null) {
					surfaceHolder.unlockCanvasAndPost(videoCanvas);
				}
			}
		}
	}

	@Override
	public void resetCodec()
	{
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
			int frmNo, byte[] frmInfo, boolean isIframe, int codecId) {
	}

	@Override
	public void enableDither(boolean enable) {
	}

	/**Frame was received*/
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
			keepFPS = frameRate;
	}

	/***Get remote status*/
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	//Get remote session
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	//Remote IOCtrl information
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void retStartChannel(Camera camera, int channelIndex, int error) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
	}
	
	
	@Override
	public void cleanFrameQueue() {
	}

	
	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
	}

	/**监视屏按钮单击 */
	@SuppressLint( "NewApi" )
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false lets the event go elsewhere without updating zoom or click state.
		if( ptzEnabled == false )
			return false;
		
		boolean ret = true;

		gestureDetector.onTouchEvent(event);

		// Masking brings the second-pointer down and up actions into the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				
				clickPending = true;
				
				downPoint.set(event.getX(), event.getY());
				
				// Panning starts only when the picture is zoomed or moved away from its original
				// bounds.
				boolean zoomed = (displayRect.left != origLeft) ||
				(displayRect.top != origTop) ||
				(displayRect.right != origRight) ||
				(displayRect.bottom != origBottom);
				if (zoomed) {
					touchMode = 1;
					lastPoint.set(event.getX(), event.getY());
				}		
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// Lifting the last finger reports a click only if the touch stayed within the
				// 20-pixel slop.
				if (clickPending == true) {
					clickPending = false;
					if(clickListener != null)
					clickListener.OnClick();
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
			{
				// Pinch or pan mode ends only when the zoom is exactly 1; otherwise it stays and
				// later one-finger moves are ignored by the pinch branch. A two-finger tap also
				// counts as a click.
				if( zoomScale == 1.0f )
					touchMode = 0;
				if (clickPending == true) {
					clickPending = false;
					if(clickListener != null)
					clickListener.OnClick();
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN:	
			{	
				// A pinch starts only when the fingers are more than 10 pixels apart, which also
				// prevents a near-zero divisor in the scale step.
				float newDistance = spacing(event);

				clickPending = true;
				
				if (newDistance > 10f) {					
					touchMode = 2;
					startDistance = newDistance;
					System.out.println("Action_Pointer_Down -> origDist("+startDistance+")");
				}
			}
			break;

			case MotionEvent.ACTION_MOVE:
			{
				PointF currPoint = new PointF();
				currPoint.set(event.getX(), event.getY());
				// Moving more than 20 pixels on either axis from the first touch cancels the
				// pending click.
				int moveA = (int) currPoint.x - (int) downPoint.x;
				int moveB = (int) currPoint.y - (int) downPoint.y;
				if( Math.abs(moveA) > 20 || Math.abs(moveB) > 20 )
					clickPending = false;
				if (touchMode == 1)	{
					// Throttles moves to at most one per 33 ms, reporting skipped events as
					// handled.
					long diff = System.currentTimeMillis() - lastFrameTime;
					if (diff < 33) {
						return true;
					}
					PointF newPoint = new PointF();
					newPoint.set(event.getX(), event.getY());
					// Offset since the last accepted move, so panning follows the finger step by
					// step.
					int offsetX = (int) newPoint.x - (int) lastPoint.x;
					int offsetY = (int) newPoint.y - (int) lastPoint.y;
					lastPoint = newPoint;
					Rect rect = new Rect();
					rect.set(displayRect);
					rect.offset(offsetX, offsetY);
					// Clamps depend on orientation: on a surface taller than wide, left and right
					// edges are held at the screen edges while a vertical move that would expose a
					// gap keeps displayRect's current edge; wider surfaces swap the axes. Example:
					// 1080 wide, left -200 and width 2160, dragging right 300 gives left 100,
					// which is clamped to 0 and right 2160.
					int width = rect.right-rect.left;
					int height = rect.bottom-rect.top;
					
					// 限制平移後的畫面不離開螢幕邊界
					if( screenRect.bottom - screenRect.top > screenRect.right - screenRect.left )
					{
						if (rect.left > screenRect.left) {
							rect.left = screenRect.left;
							rect.right = rect.left + width; 
						}
						if (rect.top > screenRect.top) {
							rect.top = displayRect.top;
							rect.bottom = rect.top + height;
						}
						if (rect.right < screenRect.right) {
							rect.right = screenRect.right;
							rect.left = rect.right - width;
						}
						
						if (rect.bottom < screenRect.bottom) {
							rect.bottom = displayRect.bottom;
							rect.top = rect.bottom - height;
						}
					}
					else
					{
						if (rect.left > screenRect.left) {
							rect.left = displayRect.left;
							rect.right = rect.left + width; 
						}
						if (rect.top > screenRect.top) {
							rect.top = screenRect.top;
							rect.bottom = rect.top + height;
						}
						if (rect.right < screenRect.right) {
							rect.right = displayRect.right;
							rect.left = rect.right - width;
						}
						
						if (rect.bottom < screenRect.bottom) {
							rect.bottom = screenRect.bottom;
							rect.top = rect.bottom - height;
						}
					}
					System.out.println("offset ("+offsetX+", "+offsetY+"), after offset rect = ("+rect.left+", "+rect.top+", "+rect.right+", "+rect.bottom+")");
					displayRect.set(rect);
				} else if ( touchMode == 2 ) {
					// zoom in/out
					long diff = System.currentTimeMillis() - lastFrameTime;
					if (diff < 33) {
						return true;
					}
					
					if(event.getPointerCount() == 1){
						return true;
					}
						
					// spacing needs two pointers, which the count check above ensures.
					float newDist = spacing(event);
					
					// Scale of this step alone, since startDistance is then set to newDist: 200 to
					// 220 pixels gives 1.1.
					float pinchScale = newDist / startDistance;
					
					float x, y;
					x = event.getX(0) + event.getX(1);
					y = event.getY(0) + event.getY(1);
					x = x/2;
					y = y/2;
					
					if (x >= 0 && x <= 300) {
						String str = "-";
						int offsetX = (int)x;
						str += offsetX;
						offsetX = Integer.parseInt(str) - 200;
					}
					if (y >= 0 && y <= 300){
						String str = "-";
						int offsetY = (int)y;
						str += offsetY;
						offsetY = Integer.parseInt(str) - 200;
					}
					
					zoomScale *= pinchScale;
					startDistance = newDist;
					// Above maxZoom the factor is clamped and the event ends without resizing
					// displayRect or updating lastFrameTime.
					if( zoomScale > maxZoom )
					{//超过最大拉近倍数
						zoomScale = maxZoom;
						return true;
					}
					else if( zoomScale < 1.0f )
					{
						zoomScale = 1.0f;
					}
					
					System.out.println("newDist("+newDist+") / origDist("+startDistance+") = zoom scale("+zoomScale+")");
					// The picture is never made larger than three times its original size; with
					// the default maxZoom of 2 this cap applies only if setMaxZoom raises the
					// limit to 3 or more.
					int maxWidth = (origRight-origLeft)*3;
					int maxHeight = (origBottom-origTop)*3;

					int newWidth = (int) ((origRight - origLeft) * zoomScale);
					int newHeight = (int) ((origBottom - origTop) * zoomScale);
					int origWidth = origRight - origLeft;
					int origHeight = origBottom - origTop;
					// 以螢幕中心縮放畫面: StartPointX = w/2 - (w/2 - StartPointX_old)*Scale 
					int l = (int) (screenRect.width()/2 - (screenRect.width()/2 - displayRect.left)* pinchScale);
					int t = (int) (screenRect.height()/2 - (screenRect.height()/2 - displayRect.top)* pinchScale);
					
					int r = l + newWidth;
					int b = t + newHeight;
					// These clamps keep the zoomed picture covering the original bounds on every
					// side.
					if (l > origLeft) {
						l = origLeft;
						r = l + newWidth;
					}
					if (t > origTop) {
						t = origTop;
						b = t + newHeight;
					}
					if (r < origRight) {
						r = origRight;
						l = r - newWidth;
					}
					if (b < origBottom) {
						b = origBottom;
						t = b - newHeight;
					}
					// A size not larger than the original in both directions snaps back to the
					// original bounds.
					if (newWidth > origWidth && newHeight > origHeight) {
						if (newWidth >= maxWidth || newHeight >= maxHeight) {
							l = displayRect.left;
							t = displayRect.top;
							r = l + maxWidth;
							b = t + maxHeight;
						}
					} else {
						l = origLeft;
						t = origTop;
						r = origRight;
						b = origBottom;
					}
					displayRect.set(l, t, r, b);
					
					System.out.println("zoom -> l: "+ l + ", t: " + t + ", r: "+ r + ", b: " + b + ",  width: "+newWidth+", height: "+newHeight);
					// Starts the 33 ms throttle window for the next move.
					lastFrameTime = System.currentTimeMillis();
				}
			}
			break;

			default:
				// Other actions, including cancel, are reported as not handled.
				ret = false;
		}
		
		return ret;
	}
	

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX,float velocityY) 
	{
		// Returns false either way; only unzoomed flings reach the velocity log.
		if ((displayRect.left != origLeft) ||
			(displayRect.top != origTop) ||
			(displayRect.right != origRight) ||
			(displayRect.bottom != origBottom))
			return false;
		
		System.out.println("velocityX: "+Math.abs(velocityX)+", velocityY: "+Math.abs(velocityY));		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {			
	}

	@Override
	public boolean onScroll(MotionEvent start, MotionEvent finish,float distanceX, float distanceY) {
		// This result is not used, because onTouch ignores the detector's return values.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent start) {
		return false;
	}

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers, for example 3 and 4 apart gives 5; there must
		// be two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, float left, float top, float right, float bottom) {
		float x = (left + right) / 2;
		float y = (top + bottom) / 2;

		point.set(x,y);
	}

	public  void snapshot() throws IOException
	{	
	}
	
	/**
	 * Static, so the last SetClickListener call from any instance replaces the listener for all of
	 * them.
	 */
	private static Zoom_Listener zoomListener = null;
	
	public void SetClickListener(Zoom_Listener mListener){

		zoomListener = mListener;
	}
	
	@Override
	public void OnClick_Zoom() {
		
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
	}
	
	@Override
	public void HorizontalScrollTouch(View v , MotionEvent event){
	}
}
