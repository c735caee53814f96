/*
 * Holds one camera device record that xUtils maps onto the "device" table: each @Column field is a
 * column, _id is the key, and the onCreated statement adds a unique index on dev_uid when the
 * table is created. The public fields further down carry no @Column, so the table mapping leaves
 * them out and they exist only on the object in memory. The class is Serializable, with the
 * snapshot Bitmap marked transient so serialization skips it. Two static helpers sit alongside:
 * one encodes a Bitmap to PNG bytes, the other builds BitmapFactory decode options.
 */
package com.beltenor.aicam.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * With this index SQLite rejects a second row holding an existing dev_uid, while rows whose
 * dev_uid is NULL do not collide, since SQLite treats NULLs as distinct in a unique index.
 */
@Table(name = "device", onCreated = "CREATE UNIQUE INDEX index_name ON device(dev_uid)")
public class DeviceInfo implements Serializable {
	@Column(name = "_id", isId = true)
    private long id;
	@Column(name = "dev_nickname")
    private String dev_nickname;
	@Column(name = "dev_uid")
	private String dev_uid;
	@Column(name = "dev_name")
	private String dev_name;
	@Column(name = "dev_pwd")
	private String dev_pwd;
	@Column(name = "view_acc")
	private String view_acc;
	@Column(name = "view_pwd")
	private String view_pwd;
	@Column(name = "event_notification")
	private int event_notification;//通知开关状态(受权限控制)
	@Column(name = "ask_format_sdcard")
	private int ask_format_sdcard;//disk sdcard state
	@Column(name = "camera_channel")
	private int camera_channel;//摄像头个数
	@Column(name = "status")
	private String status;
	@Column(name = "audioformat")
	private int audioformat;// 音频格式
	@Column(name = "dev_type")
	private int dev_type;//设备类型
	@Column(name = "debug_mode")
	private int debug_mode;//setting debug mode
	@Column(name = "notification_mode")
	private int notification_mode;//通知开关状态
	@Column(name = "sync")
	private int sync;
	@Column(name = "dev_state")
	private int dev_state;//grant shared device
	@Column(name = "phone")
	private String phone;// user phone for sharing device
	@Column(name = "val1")
	private String val1;// 预留值1
	@Column(name = "val2")
	private String val2;// 预留值2
	@Column(name = "val3")
	private String val3;// 预留值3
	@Column(name = "val4")
	private String val4;// 预留值4
	
	public String UUID;
	public String Status;
	public boolean Online;
	public int statusCode;
	public int sign = 0;
	public int authStatus = 1;
	public int Mode;
	public boolean isGetSnapshot = false;
	
	/**
	 * Bitmap is not Serializable, so transient keeps serialization of a DeviceInfo from failing on
	 * it; after deserialization this field is null.
	 */
	public transient Bitmap Snapshot;
	public int connect_count;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDev_nickname() {
		return dev_nickname;
	}

	public void setDev_nickname(String dev_nickname) {
		this.dev_nickname = dev_nickname;
	}

	public String getDev_uid() {
		return dev_uid;
	}

	public void setDev_uid(String dev_uid) {
		this.dev_uid = dev_uid;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public String getDev_pwd() {
		return dev_pwd;
	}

	public void setDev_pwd(String dev_pwd) {
		this.dev_pwd = dev_pwd;
	}

	public String getView_acc() {
		return view_acc;
	}

	public void setView_acc(String view_acc) {
		this.view_acc = view_acc;
	}

	public String getView_pwd() {
		return view_pwd;
	}

	public void setView_pwd(String view_pwd) {
		this.view_pwd = view_pwd;
	}

	public int getEvent_notification() {
		return event_notification;
	}

	public void setEvent_notification(int event_notification) {
		this.event_notification = event_notification;
	}

	public int getAsk_format_sdcard() {
		return ask_format_sdcard;
	}

	public void setAsk_format_sdcard(int ask_format_sdcard) {
		this.ask_format_sdcard = ask_format_sdcard;
	}

	public int getCamera_channel() {
		return camera_channel;
	}

	public void setCamera_channel(int camera_channel) {
		this.camera_channel = camera_channel;
	}

	public int getAudioformat() {
		return audioformat;
	}

	public void setAudioformat(int audioformat) {
		this.audioformat = audioformat;
	}

	public int getDev_type() {
		return dev_type;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}

	public int getDebug_mode() {
		return debug_mode;
	}

	public void setDebug_mode(int debug_mode) {
		this.debug_mode = debug_mode;
	}

	public int getNotification_mode() {
		return notification_mode;
	}

	public void setNotification_mode(int notification_mode) {
		this.notification_mode = notification_mode;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public int getDev_state() {
		return dev_state;
	}

	public void setDev_state(int dev_state) {
		this.dev_state = dev_state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVal1() {
		return val1;
	}

	public void setVal1(String val1) {
		this.val1 = val1;
	}

	public String getVal2() {
		return val2;
	}

	public void setVal2(String val2) {
		this.val2 = val2;
	}

	public String getVal3() {
		return val3;
	}

	public void setVal3(String val3) {
		this.val3 = val3;
	}

	public String getVal4() {
		return val4;
	}

	public void setVal4(String val4) {
		this.val4 = val4;
	}

	@Override
	public String toString() {
		// Lists only the column-backed fields; the public runtime fields and Snapshot are left
		// out, so two objects that print alike can still differ in those.
		return "DeviceInfo{" +
				"id=" + id +
				", dev_nickname='" + dev_nickname + '\'' +
				", dev_uid='" + dev_uid + '\'' +
				", dev_name='" + dev_name + '\'' +
				", dev_pwd='" + dev_pwd + '\'' +
				", view_acc='" + view_acc + '\'' +
				", view_pwd='" + view_pwd + '\'' +
				", event_notification=" + event_notification +
				", ask_format_sdcard=" + ask_format_sdcard +
				", camera_channel=" + camera_channel +
				", status=" + status +
				", audioformat=" + audioformat +
				", dev_type=" + dev_type +
				", debug_mode=" + debug_mode +
				", notification_mode=" + notification_mode +
				", sync=" + sync +
				", dev_state=" + dev_state +
				", phone='" + phone + '\'' +
				", val1='" + val1 + '\'' +
				", val2='" + val2 + '\'' +
				", val3='" + val3 + '\'' +
				", val4='" + val4 + '\'' +
				'}';
	}

	/**
	 * Returns null for a null or recycled bitmap, since a recycled bitmap can no longer be
	 * compressed; otherwise the whole image is encoded in memory and returned as one array.
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap bm) {
    	if(bm == null || bm.isRecycled())
    		return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality argument 0 is ignored and no detail is lost.
        bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }  
	
	/**
	 * inSampleSize shrinks each dimension by that factor while decoding: 4 turns a 4000x3000 image
	 * into 1000x750, a sixteenth of the pixels; values below 1 act as 1, and the decoder rounds
	 * down to a power of two, so 3 acts as 2.
	 */
	public static BitmapFactory.Options getBitmapOptions(int inSampleSize){  
        //设置让虚拟机做更紧凑的处理。   
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        // These two flags let decoded pixels be dropped under memory pressure and decoded again
        // from the kept input; newer Android releases ignore both.
        opt.inPurgeable = true;  
        opt.inInputShareable = true;
        opt.inSampleSize = inSampleSize;
        try
        {
	        // getField finds only a public field; if it is absent or cannot be set, the exception
	        // is printed and the options are returned with the settings made above.
	        Class bfoptions = BitmapFactory.Options.class;
	        Field field = bfoptions.getField("inNativeAlloc"); // 该字段在某些Android版本中可能不存在，通过反射设置
	        field.setBoolean(opt, true);
        }catch (final IllegalArgumentException e){
            e.printStackTrace();
        }catch (final SecurityException e){
            e.printStackTrace();
        }catch (final IllegalAccessException e){
            e.printStackTrace();
        }catch (final java.lang.NoSuchFieldException e){
            e.printStackTrace();
        }
        return opt;  
    }
}
