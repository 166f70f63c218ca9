/*
 * Turns device status reported by the dispatch platform into display text, on/off flags and map
 * icon resource ids, and formats mileage, speed, heading, temperature and durations for display.
 * The status words status1 to status4 are bit fields. parseStatusInfo tests them bit by bit and
 * calls a chain of parse* helpers, which append localized strings to two lists the caller owns.
 * For each alarm code, insertAlarmStatus asks GDispatchApp.checkAlarmShield which of the two lists
 * should receive the text. The lists are joined with commas into a six-slot String array, and
 * parseStatusImage reads its flag slots to pick a row and column in a per-device-type icon table.
 * Every Application handed on to insertAlarmStatus is cast to GDispatchApp, so callers must pass
 * that application class.
 */
package net.renvonia.gdispatch.util;

import android.app.Application;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.DeviceBase;
import net.renvonia.gdispatch.cmsv6.model.DeviceStatus;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static members. Every field is static final, so the alarm codes and icon tables are
 * shared, read-only data.
 */
public class GpsUtil {

	static final Logger logger = LoggerFactory.getLogger();

	/**
	 * Alarm type codes. Most of them are passed to insertAlarmStatus, where checkAlarmShield uses
	 * the code to choose the list that receives the text. Codes with equal values cannot be told
	 * apart there.
	 */
	public static final int GPS_ALARM_TYPE_USEDEFINE = 1;
	/**
	 * Has the same value, 113, as GPS_ALARM_TYPE_DATA below.
	 */
	public static final int GPS_ALARM_TYPE_USEDEFINE_CUSTOM = 113;
	static final int GPS_ALARM_TYPE_DATA = 113;
	public static final int GPS_ALARM_TYPE_URGENCY_BUTTON = 2;
	// 碰撞侧翻报警。
	public static final int GPS_ALARM_TYPE_SHAKE = 3;
	// 碰撞侧翻报警
	public static final int GPS_ALARM_TYPE_COLLISION = 3;

	/**
	 * GPS_ALARM_TYPE_SHAKE and GPS_ALARM_TYPE_COLLISION above both equal 3. parseStatus4AlarmType
	 * reports bit 24 under SHAKE, and checkAlarmShield sees the same number for either name.
	 */
	public static final int GPS_ALARM_TYPE_VIDEO_LOST = 4;
	public static final int GPS_ALARM_TYPE_VIDEO_MASK = 5;
	public static final int GPS_ALARM_TYPE_DOOR_OPEN_LAWLESS = 6;
	public static final int GPS_ALARM_TYPE_WRONG_PWD = 7;
	public static final int GPS_ALARM_TYPE_FIRE_LOWLESS = 8;
	public static final int GPS_ALARM_TYPE_TEMPERATOR = 9;
	public static final int GPS_ALARM_TYPE_DISK_ERROR = 10;
	public static final int GPS_ALARM_TYPE_OVERSPEED = 11;
	public static final int GPS_ALARM_TYPE_BEYOND_BOUNDS = 12;
	public static final int GPS_ALARM_TYPE_DOOR_ABNORMAL = 13;
	public static final int GPS_ALARM_TYPE_PARK_TOO_LONG = 14;
	public static final int GPS_ALARM_TYPE_MOTION = 15;
	public static final int GPS_ALARM_TYPE_ACC_ON = 16;
	public static final int GPS_ALARM_TYPE_DEV_ONLINE = 17;
	public static final int GPS_ALARM_TYPE_GPS_SIGNAL_LOSS = 18;
	public static final int GPS_ALARM_TYPE_IO_1 = 19;
	public static final int GPS_ALARM_TYPE_IO_2 = 20;
	public static final int GPS_ALARM_TYPE_IO_3 = 21;
	public static final int GPS_ALARM_TYPE_IO_4 = 22;
	public static final int GPS_ALARM_TYPE_IO_5 = 23;
	public static final int GPS_ALARM_TYPE_IO_6 = 24;
	public static final int GPS_ALARM_TYPE_IO_7 = 25;
	public static final int GPS_ALARM_TYPE_IO_8 = 26;
	// 进出区域/路线报警。
	public static final int GPS_ALARM_TYPE_IN_FENCE = 27;
	public static final int GPS_ALARM_TYPE_OUT_FENCE = 28;
	public static final int GPS_ALARM_TYPE_IN_FENCE_OVER_SPEED = 29;
	public static final int GPS_ALARM_TYPE_OUT_FENCE_OVER_SPEED = 30;
	public static final int GPS_ALARM_TYPE_IN_FENCE_LOW_SPEED = 31;
	public static final int GPS_ALARM_TYPE_OUT_FENCE_LOW_SPEED = 32;
	public static final int GPS_ALARM_TYPE_IN_FENCE_STOP = 33;
	public static final int GPS_ALARM_TYPE_OUT_FENCE_STOP = 34;
	public static final int GPS_ALARM_TYPE_FIRE = 35;
	public static final int GPS_ALARM_TYPE_PANIC = 36;
	public static final int GPS_ALARM_TYPE_TASK_FINISHED = 37;
	public static final int GPS_ALARM_TYPE_IMAGE_UPLOAD = 38;
	public static final int GPS_ALARM_TYPE_DISK1_NO_EXIST = 39;
	public static final int GPS_ALARM_TYPE_DISK2_NO_EXIST = 40;

	public static final int GPS_ALARM_TYPE_IO_9 = 41;
	public static final int GPS_ALARM_TYPE_IO_10 = 42;
	public static final int GPS_ALARM_TYPE_IO_11 = 43;
	public static final int GPS_ALARM_TYPE_IO_12 = 44;
	public static final int GPS_ALARM_TYPE_GPS_UNENABLE = 45;
	static final int GPS_ALARM_TYPE_REFUEL = 46;
	static final int GPS_ALARM_TYPE_STILL_FUEL = 47;
	public static final int GPS_ALARM_TYPE_FATIGUE = 49;

	static final int GPS_ALARM_TYPE_END_USEDEFINE = 51;
	/**
	 * Each end code in the block 51 to 84 is its start code plus 50. For example, OVERSPEED 11
	 * pairs with END_OVERSPEED 61, and ACC_ON 16 pairs with ACC_OFF 66. GPS_UNENABLE 45 pairs with
	 * 85 instead.
	 */
	public static final int GPS_ALARM_TYPE_END_URGENCY_BUTTON = 52; // 结束紧急报警。
	public static final int GPS_ALARM_TYPE_END_SHAKE = 53; // 结束碰撞侧翻报警。
	static final int GPS_ALARM_TYPE_END_VIDEO_LOST = 54;
	public static final int GPS_ALARM_TYPE_END_VIDEO_MASK = 55; // 结束视频遮挡报警。
	public static final int GPS_ALARM_TYPE_END_DOOR_OPEN_LAWLESS = 56; // 结束车门异常打开报警。
	public static final int GPS_ALARM_TYPE_END_WRONG_PWD = 57;
	public static final int GPS_ALARM_TYPE_END_FIRE_LOWLESS = 58;
	public static final int GPS_ALARM_TYPE_END_TEMPERATOR = 59;
	public static final int GPS_ALARM_TYPE_END_DISK_ERROR = 60;
	public static final int GPS_ALARM_TYPE_END_OVERSPEED = 61;
	public static final int GPS_ALARM_TYPE_END_BEYOND_BOUNDS = 62;
	public static final int GPS_ALARM_TYPE_END_DOOR_ABNORMAL = 63;
	public static final int GPS_ALARM_TYPE_END_PARK_TOO_LONG = 64;
	public static final int GPS_ALARM_TYPE_END_MOTION = 65;
	public static final int GPS_ALARM_TYPE_ACC_OFF = 66;
	public static final int GPS_ALARM_TYPE_DEV_DISONLINE = 67;
	public static final int GPS_ALARM_TYPE_END_GPS_SIGNAL_LOSS = 68;
	public static final int GPS_ALARM_TYPE_END_IO_1 = 69;
	public static final int GPS_ALARM_TYPE_END_IO_2 = 70;
	public static final int GPS_ALARM_TYPE_END_IO_3 = 71;
	public static final int GPS_ALARM_TYPE_END_IO_4 = 72;
	public static final int GPS_ALARM_TYPE_END_IO_5 = 73;
	public static final int GPS_ALARM_TYPE_END_IO_6 = 74;
	public static final int GPS_ALARM_TYPE_END_IO_7 = 75;
	public static final int GPS_ALARM_TYPE_END_IO_8 = 76;
	public static final int GPS_ALARM_TYPE_END_IN_FENCE = 77;
	public static final int GPS_ALARM_TYPE_END_OUT_FENCE = 78;
	public static final int GPS_ALARM_TYPE_END_IN_FENCE_OVER_SPEED = 79;
	public static final int GPS_ALARM_TYPE_END_OUT_FENCE_OVER_SPEED = 80;
	public static final int GPS_ALARM_TYPE_END_IN_FENCE_LOW_SPEED = 81;
	public static final int GPS_ALARM_TYPE_END_OUT_FENCE_LOW_SPEED = 82;
	public static final int GPS_ALARM_TYPE_END_IN_FENCE_STOP = 83;
	public static final int GPS_ALARM_TYPE_END_OUT_FENCE_STOP = 84;
	public static final int GPS_ALARM_TYPE_END_GPS_UNENABLE = 85;
	/**
	 * Above 100 the start/end pairs are consecutive. HDD_HIGH_TEMPERATURE 157 ends at 158, and
	 * FACE_START 170 ends at 171.
	 */
	static final int GPS_ALARM_TYPE_DRIVER_STATUS_COLLECTION = 116;
	static final int GPS_ALARM_TYPE_SLIP_STATION = 118;
	static final int GPS_ALARM_TYPE_PASSENGER = 135;
	public static final int GPS_ALARM_TYPE_NIGHT_DRIVING = 151;
	public static final int GPS_ALARM_TYPE_GATHERING = 153;
	public static final int GPS_ALARM_TYPE_HDD_HIGH_TEMPERATURE = 157;
	public static final int GPS_ALARM_TYPE_END_HDD_HIGH_TEMPERATURE = 158;
	static final int GPS_ALARM_TYPE_TPMS = 168;
	static final int GPS_ALARM_TYPE_FACE_START = 170;
	static final int GPS_ALARM_TYPE_FACE_END = 171;
	static final int GPS_ALARM_TYPE_EYESCLOSED_START = 172;
	static final int GPS_ALARM_TYPE_EYESCLOSED_END = 173;
	static final int GPS_ALARM_TYPE_PHONE_START = 174;
	static final int GPS_ALARM_TYPE_PHONE_END = 175;
	static final int GPS_ALARM_TYPE_SMOKE_START = 176;
	static final int GPS_ALARM_TYPE_SMOKE_END = 177;
	static final int GPS_ALARM_TYPE_LEAVEJOB_START = 186;
	static final int GPS_ALARM_TYPE_LEAVEJOB_END = 187;
	public static final int GPS_ALARM_TYPE_DEVICE_UNLOCKED = 182;
	public static final int GPS_ALARM_TYPE_DEVICE_LOCKED = 183;
	static final int GPS_ALARM_TYPE_ADD_WATER = 184;
	static final int GPS_ALARM_TYPE_DECREASE_WATER = 185;
	static final int GPS_ALARM_TYPE_LOOKAROUND_START = 188;
	static final int GPS_ALARM_TYPE_LOOKAROUND_END = 189;
	static final int GPS_ALARM_TYPE_YAWN_START = 190;
	static final int GPS_ALARM_TYPE_YAWN_END = 191;
	static final int GPS_ALARM_TYPE_LOWOXYGEN_START = 192;
	static final int GPS_ALARM_TYPE_LOWOXYGEN_END = 193;
	static final int GPS_ALARM_TYPE_SMOKE_INDUCTION = 194;
	static final int GPS_ALARM_TYPE_VERIFY_THROUGH = 196;

	/**
	 * Codes 202 to 209 are the ones parseStatus4AlarmType uses for status4 bits 7 to 12.
	 */
	public static final int GPS_ALARM_TYPE_WARNING = 201;
	public static final int GPS_ALARM_TYPE_GNSS_MOD_ERR = 202;
	public static final int GPS_ALARM_TYPE_GNSS_WIRE_MISS = 203;
	public static final int GPS_ALARM_TYPE_GNSS_WIRE_SHORTAGE = 204;
	public static final int GPS_ALARM_TYPE_VOLTAGE_LOW = 205;
	public static final int GPS_ALARM_TYPE_POWER_OFF = 206;
	public static final int GPS_ALARM_TYPE_LCD_ERR = 207;
	public static final int GPS_ALARM_TYPE_TTS_MOD_ERR = 208;
	public static final int GPS_ALARM_TYPE_CAMERA__ERR = 209;

	/**
	 * AREA_OVERSPEED is 200, which sits below WARNING 201 even though it is declared after it.
	 * parseStatus4AlarmType uses it for status4 bit 4.
	 */
	public static final int GPS_ALARM_TYPE_AREA_OVERSPEED = 200;
	public static final int GPS_ALARM_TYPE_AREA_INOUT = 211;
	public static final int GPS_ALARM_TYPE_LINE_INOUT = 212;

	public static final int GPS_ALARM_TYPE_DIRVE_TIMEOUT = 210;
	public static final int GPS_ALARM_TYPE_LINE_DRIVE_TIME = 213;
	public static final int GPS_ALARM_TYPE_LINE_DEVIATE = 214;
	public static final int GPS_ALARM_TYPE_VSS_ERR = 215;
	public static final int GPS_ALARM_TYPE_OIL_ABNORMAL = 216;
	public static final int GPS_ALARM_TYPE_STOLEN = 217;
	public static final int GPS_ALARM_TYPE_MOVE_LAWLESS = 218;
	public static final int GPS_ALARM_TYPE_PASSENGER_FORBID = 220;
	public static final int GPS_ALARM_TYPE_MOUNTAIN_FORBID = 221;

	/**
	 * The nine codes from 0xde to 0xe6 (222 to 230) run through three levels with three bands
	 * each, in declaration order. 0xe7 (231) follows them.
	 */
	static final int GPS_ALARM_TYPE_OVERSPEED_L1_FIVE_LESS = 0x00000de;
	static final int GPS_ALARM_TYPE_OVERSPEED_L1_FIVE_TO_TEN = 0x00000df;
	static final int GPS_ALARM_TYPE_OVERSPEED_L1_TEN_MORE = 0x00000e0;

	static final int GPS_ALARM_TYPE_OVERSPEED_L2_FIVE_LESS = 0x00000e1;
	static final int GPS_ALARM_TYPE_OVERSPEED_L2_FIVE_TO_TEN = 0x00000e2;
	static final int GPS_ALARM_TYPE_OVERSPEED_L2_TEN_MORE = 0x00000e3;

	static final int GPS_ALARM_TYPE_OVERSPEED_L3_FIVE_LESS = 0x00000e4;
	static final int GPS_ALARM_TYPE_OVERSPEED_L3_FIVE_TO_TEN = 0x00000e5;
	static final int GPS_ALARM_TYPE_OVERSPEED_L3_TEN_MORE = 0x00000e6;
	static final int GPS_ALARM_TYPE_OVERLAOD = 0x00000e7;

	/**
	 * The GPS_ALARM_INFO_* values use their own numbering. They overlap with alarm type codes; for
	 * example, 1 is also GPS_ALARM_TYPE_USEDEFINE.
	 */
	static final int GPS_ALARM_INFO_BATTERY_VOLTAGE = 0x00000001;
	static final int GPS_ALARM_INFO_TIRE_PRESSURE_ABNORMAL = 0x00000002;
	static final int GPS_ALARM_INFO_TEMPERATURE_ANOMALIES = 0x00000003;

	public static final int PEOPLE_ALARM_TYPE_END_FACE_CONTROL = 0x00000096;

	/**
	 * Level-1 codes in this block are even numbers starting at 0x258 (600). The matching level-2
	 * code is always one higher.
	 */
	static final int GPS_ALARM_TYPE_SB_L1_FCW = 0x00000258;/* 前向碰撞报警 */
	static final int GPS_ALARM_TYPE_SB_L1_LDW = 0x0000025A;/* 车道偏离报警 */
	static final int GPS_ALARM_TYPE_SB_L1_NEAR_CAR = 0x0000025C;/* 车距过近报警 */
	static final int GPS_ALARM_TYPE_SB_L1_HIT_PEDESTRIAN = 0x0000025E;/* 行人碰撞报警 */

	static final int GPS_ALARM_TYPE_SB_L1_ROAD_MARKING_OVER_LIMIT = 0x00000262;/* 道路标识超限报警 */
	static final int GPS_ALARM_TYPE_SB_L1_OBSTACLE = 0x00000264;/* 障碍物报警 */
	static final int GPS_ALARM_TYPE_SB_L1_FREQUENT_LANE_CHANGE = 0x00000260;/* 频繁变道报警 */
	static final int GPS_ALARM_TYPE_SB_L1_FATIGUE_DRIVING = 0x0000026A; /* 疲劳驾驶报警 */

	static final int GPS_ALARM_TYPE_SB_L1_SMOKING = 0x0000026E;/* 抽烟报警 */

	static final int GPS_ALARM_TYPE_SB_L1_ANSWER_THE_CALL = 0x0000026C;/* 接打电话报警 */

	static final int GPS_ALARM_TYPE_SB_L1_DISTRACTED_DRIVING = 0x00000270;/* 分心驾驶报警 */
	static final int GPS_ALARM_TYPE_SB_L1_DRIVER_ABNORMAL = 0x00000272;/* 驾驶员异常报警 */

	/**
	 * Each level-2 code is its level-1 counterpart plus one. For example, L1_FCW 0x258 = 600 pairs
	 * with L2_FCW 0x259 = 601.
	 */
	static final int GPS_ALARM_TYPE_SB_L2_FCW = 0x00000259;/* 前向碰撞报警 */
	static final int GPS_ALARM_TYPE_SB_L2_LDW = 0x0000025B;/* 车道偏离报警 */
	static final int GPS_ALARM_TYPE_SB_L2_NEAR_CAR = 0x0000025D;/* 车距过近报警 */
	static final int GPS_ALARM_TYPE_SB_L2_HIT_PEDESTRIAN = 0x0000025F;/* 行人碰撞报警 */
	static final int GPS_ALARM_TYPE_SB_L2_ROAD_MARKING_OVER_LIMIT = 0x00000263;/* 道路标识超限报警 */
	static final int GPS_ALARM_TYPE_SB_L2_OBSTACLE = 0x00000265;/* 障碍物报警 */
	static final int GPS_ALARM_TYPE_SB_L2_FREQUENT_LANE_CHANGE = 0x00000261;/* 频繁变道报警 */
	static final int GPS_ALARM_TYPE_SB_L2_FATIGUE_DRIVING = 0x0000026B; /* 疲劳驾驶报警 */
	static final int GPS_ALARM_TYPE_SB_L2_SMOKING = 0x0000026F;/* 抽烟报警 */

	static final int GPS_ALARM_TYPE_SB_L2_DISTRACTED_DRIVING_PLATFORM = 0x0000027D;/* 分心驾驶报警(平台) */
	static final int GPS_ALARM_TYPE_SB_L2_ANSWER_THE_CALL = 0x0000026D;/* 接打电话报警 */
	static final int GPS_ALARM_TYPE_SB_L2_DISTRACTED_DRIVING = 0x00000271;/* 分心驾驶报警 */
	static final int GPS_ALARM_TYPE_SB_L2_DRIVER_ABNORMAL = 0x00000273;/* 驾驶员异常报警 */

	/**
	 * Rear-approach codes 0x279 to 0x27B (633 to 635) have only level-2 entries.
	 */
	static final int GPS_ALARM_TYPE_SB_L2_REAR_APPROACH = 0x00000279;
	static final int GPS_ALARM_TYPE_SB_L2_REAR_APPROACH_LEFT = 0x0000027A;
	static final int GPS_ALARM_TYPE_SB_L2_REAR_APPROACH_RIGHT = 0x0000027B;

	// 主动安全报警结束
	static final int GPS_ALARM_TYPE_END_SB_L1_FCW = 650;
	/**
	 * Each end code is its start code plus 50. For example, L1_FCW 0x258 = 600 ends at 650,
	 * L2_SMOKING 0x26F = 623 ends at 673, and the platform distracted code 0x27D = 637 ends at
	 * 687.
	 */
	static final int GPS_ALARM_TYPE_END_SB_L2_FCW = 651;
	static final int GPS_ALARM_TYPE_END_SB_L1_LDW = 652;
	static final int GPS_ALARM_TYPE_END_SB_L2_LDW = 653;
	static final int GPS_ALARM_TYPE_END_SB_L1_NEAR_CAR = 654;
	static final int GPS_ALARM_TYPE_END_SB_L2_NEAR_CAR = 655;
	static final int GPS_ALARM_TYPE_END_SB_L1_HIT_PEDESTRIAN = 656;
	static final int GPS_ALARM_TYPE_END_SB_L2_HIT_PEDESTRIAN = 657;
	static final int GPS_ALARM_TYPE_END_SB_L1_FREQUENT_LANE_CHANGE = 658;
	static final int GPS_ALARM_TYPE_END_SB_L2_FREQUENT_LANE_CHANGE = 659;
	static final int GPS_ALARM_TYPE_END_SB_L1_ROAD_MARKING_OVER_LIMIT = 660;
	static final int GPS_ALARM_TYPE_END_SB_L2_ROAD_MARKING_OVER_LIMIT = 661;
	static final int GPS_ALARM_TYPE_END_SB_L1_OBSTACLE = 662;
	static final int GPS_ALARM_TYPE_END_SB_L2_OBSTACLE = 663;
	static final int GPS_ALARM_TYPE_END_SB_L1_FATIGUE_DRIVING = 668;
	static final int GPS_ALARM_TYPE_END_SB_L2_FATIGUE_DRIVING = 669;
	static final int GPS_ALARM_TYPE_END_SB_L1_ANSWER_THE_CALL = 670;
	static final int GPS_ALARM_TYPE_END_SB_L2_ANSWER_THE_CALL = 671;
	static final int GPS_ALARM_TYPE_END_SB_L1_SMOKING = 672;
	static final int GPS_ALARM_TYPE_END_SB_L2_SMOKING = 673;
	static final int GPS_ALARM_TYPE_END_SB_L1_DISTRACTED_DRIVING = 674;
	static final int GPS_ALARM_TYPE_END_SB_L2_DISTRACTED_DRIVING = 675;
	static final int GPS_ALARM_TYPE_END_SB_L1_DRIVER_ABNORMAL = 676;
	static final int GPS_ALARM_TYPE_END_SB_L2_DRIVER_ABNORMAL = 677;
	static final int GPS_ALARM_TYPE_END_SB_L2_DISTRACTED_DRIVING_PLATFORM = 687;

	/**
	 * 0x88 = 136 and 0x89 = 137 fall inside the decimal range used by the other alarm codes.
	 */
	public static final int GPS_ALARM_TYPE_CMS_ABNORMAL_POSITION = 0x00000088;

	static final int GPS_ALARM_TYPE_CMS_SERVER_STORAGE = 0x00000089;// 服务器存储器异常

	/**
	 * The CMS codes from 0x12C to 0x137 are 300 to 311. parseStatus2PlatformFenceAlarm uses them
	 * for status2 bits 25 to 30, and parseStatus4AlarmType uses them for status4 bits 25 to 29.
	 */
	public static final int GPS_ALARM_TYPE_CMS_AREA_OVERSPEED = 0x0000012C;
	public static final int GPS_ALARM_TYPE_CMS_AREA_LOWSPEED = 0x0000012D;
	static final int GPS_ALARM_TYPE_CMS_AREA_INOUT = 0x0000012E;
	static final int GPS_ALARM_TYPE_CMS_LINE_INOUT = 0x0000012F;
	static final int GPS_ALARM_TYPE_CMS_OVERSPEED = 0x00000130;
	static final int GPS_ALARM_TYPE_CMS_LOWSPEED = 0x00000131;
	public static final int GPS_ALARM_TYPE_CMS_FATIGUE = 0x00000132;
	public static final int GPS_ALARM_TYPE_CMS_PARK_TOO_LONG = 0x00000133;
	public static final int GPS_ALARM_TYPE_CMS_AREA_POINT = 0x00000134;
	public static final int GPS_ALARM_TYPE_CMS_LINE_OVERSPEED = 0x00000135;
	public static final int GPS_ALARM_TYPE_CMS_LINE_LOWSPEED = 0x00000136;
	public static final int GPS_ALARM_TYPE_CMS_ROAD_LVL_OVERSPEED = 0x00000137;

	/**
	 * Acceleration uses 246 and 247; deceleration uses 296 and 297. parseStatusInfo passes only
	 * the start codes to insertAlarmStatus.
	 */
	static final int GPS_ALARM_TYPE_RAPIDACCELERATION_START = 0x000000f6; // 急加速报警开始
	static final int GPS_ALARM_TYPE_RAPIDACCELERATION_END = 0x000000f7;
	static final int GPS_ALARM_TYPE_RAPIDDECELERATION_START = 0x00000128;// 急减速开始
	static final int GPS_ALARM_TYPE_RAPIDDECELERATION_END = 0x00000129;// 急减速报警结束

	/**
	 * Another GPS_ALARM_INFO group. Its values 15 to 20 overlap alarm type codes such as
	 * GPS_ALARM_TYPE_MOTION (15).
	 */
	public static final int GPS_ALARM_INFO_ELECTRONIC_WAYBILL = 0x00000011;
	public static final int GPS_ALARM_INFO_PRACTICE = 0x0000000f;
	public static final int GPS_ALARM_INFO_INFORMATION_SERVICES = 0x00000010;
	public static final int GPS_ALARM_INFO_COMPRESSED_DATA = 0x00000012;
	public static final int GPS_ALARM_INFO_MULTIMEDIA_EVENT_INFORMATION = 0x00000014;

	/**
	 * Decimal 244, 248 and 245 sit among the other 24x alarm codes, and 234, 232 and 233 among the
	 * overspeed-level codes.
	 */
	static final int GPS_ALARM_TYPE_1078_OTHER_DEVICE_ERROR = 0x000000f4;// 其它故障
	static final int GPS_ALARM_TYPE_1078_ABNORMAL_DRIVE = 0x000000f8;// 驾驶员异常
	static final int GPS_ALARM_TYPE_1078_RECORD_THRESHOLD = 0x000000f5;// 存储阈值
	static final int GPS_ALARM_INFO_FOREIGH_VEHICLE = 0x000000EA;// 异形车接近
	static final int GPS_ALARM_INFO_PROHIBITED_AREA = 0x000000E8;// 进禁行区
	static final int GPS_ALARM_INFO_PROHIBITED_LINE = 0x000000E9;// 前方为禁行路线

	// 不同的设备图标
	static final int[][] dev_1_image = {
			{ /* 设备在线时 */
					R.drawable.device_1_online_1, R.drawable.device_1_online_2, R.drawable.device_1_online_3,
					R.drawable.device_1_online_4, R.drawable.device_1_online_5, R.drawable.device_1_online_6,
					R.drawable.device_1_online_7, R.drawable.device_1_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_1_offline_1, R.drawable.device_1_offline_2, R.drawable.device_1_offline_3,
					R.drawable.device_1_offline_4, R.drawable.device_1_offline_5, R.drawable.device_1_offline_6,
					R.drawable.device_1_offline_7, R.drawable.device_1_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_1_alarm_1, R.drawable.device_1_alarm_2, R.drawable.device_1_alarm_3,
					R.drawable.device_1_alarm_4, R.drawable.device_1_alarm_5, R.drawable.device_1_alarm_6,
					R.drawable.device_1_alarm_7, R.drawable.device_1_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_1_nogps_1, R.drawable.device_1_nogps_2, R.drawable.device_1_nogps_3,
					R.drawable.device_1_nogps_4, R.drawable.device_1_nogps_5, R.drawable.device_1_nogps_6,
					R.drawable.device_1_nogps_7, R.drawable.device_1_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_1_stopaccon_1, R.drawable.device_1_stopaccon_2, R.drawable.device_1_stopaccon_3,
					R.drawable.device_1_stopaccon_4, R.drawable.device_1_stopaccon_5, R.drawable.device_1_stopaccon_6,
					R.drawable.device_1_stopaccon_7, R.drawable.device_1_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_1_stopaccoff_1, R.drawable.device_1_stopaccoff_2, R.drawable.device_1_stopaccoff_3,
					R.drawable.device_1_stopaccoff_4, R.drawable.device_1_stopaccoff_5, R.drawable.device_1_stopaccoff_6,
					R.drawable.device_1_stopaccoff_7, R.drawable.device_1_stopaccoff_8 } };

	/**
	 * dev_1_image and this table share one layout. There are six rows indexed by
	 * parseStatusImage's iconState (0 online, 1 offline, 2 alarm, 3 no GPS, 4 stopped with ACC on,
	 * 5 stopped with ACC off). There are eight columns indexed by getDirection's 0..7 heading
	 * slot, or column 2 when land-icon mode is off.
	 */
	static final int[][] dev_2_image = {
			{ /* 设备在线时 */
					R.drawable.device_2_online_1, R.drawable.device_2_online_2, R.drawable.device_2_online_3,
					R.drawable.device_2_online_4, R.drawable.device_2_online_5, R.drawable.device_2_online_6,
					R.drawable.device_2_online_7, R.drawable.device_2_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_2_offline_1, R.drawable.device_2_offline_2, R.drawable.device_2_offline_3,
					R.drawable.device_2_offline_4, R.drawable.device_2_offline_5, R.drawable.device_2_offline_6,
					R.drawable.device_2_offline_7, R.drawable.device_2_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_2_alarm_1, R.drawable.device_2_alarm_2, R.drawable.device_2_alarm_3,
					R.drawable.device_2_alarm_4, R.drawable.device_2_alarm_5, R.drawable.device_2_alarm_6,
					R.drawable.device_2_alarm_7, R.drawable.device_2_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_2_nogps_1, R.drawable.device_2_nogps_2, R.drawable.device_2_nogps_3,
					R.drawable.device_2_nogps_4, R.drawable.device_2_nogps_5, R.drawable.device_2_nogps_6,
					R.drawable.device_2_nogps_7, R.drawable.device_2_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_2_stopaccon_1, R.drawable.device_2_stopaccon_2, R.drawable.device_2_stopaccon_3,
					R.drawable.device_2_stopaccon_4, R.drawable.device_2_stopaccon_5, R.drawable.device_2_stopaccon_6,
					R.drawable.device_2_stopaccon_7, R.drawable.device_2_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_2_stopaccoff_1, R.drawable.device_2_stopaccoff_2, R.drawable.device_2_stopaccoff_3,
					R.drawable.device_2_stopaccoff_4, R.drawable.device_2_stopaccoff_5, R.drawable.device_2_stopaccoff_6,
					R.drawable.device_2_stopaccoff_7, R.drawable.device_2_stopaccoff_8 } };

	static final int[][] dev_3_image = {
			{ /* 设备在线时 */
					R.drawable.device_3_online_1, R.drawable.device_3_online_2, R.drawable.device_3_online_3,
					R.drawable.device_3_online_4, R.drawable.device_3_online_5, R.drawable.device_3_online_6,
					R.drawable.device_3_online_7, R.drawable.device_3_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_3_offline_1, R.drawable.device_3_offline_2, R.drawable.device_3_offline_3,
					R.drawable.device_3_offline_4, R.drawable.device_3_offline_5, R.drawable.device_3_offline_6,
					R.drawable.device_3_offline_7, R.drawable.device_3_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_3_alarm_1, R.drawable.device_3_alarm_2, R.drawable.device_3_alarm_3,
					R.drawable.device_3_alarm_4, R.drawable.device_3_alarm_5, R.drawable.device_3_alarm_6,
					R.drawable.device_3_alarm_7, R.drawable.device_3_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_3_nogps_1, R.drawable.device_3_nogps_2, R.drawable.device_3_nogps_3,
					R.drawable.device_3_nogps_4, R.drawable.device_3_nogps_5, R.drawable.device_3_nogps_6,
					R.drawable.device_3_nogps_7, R.drawable.device_3_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_3_stopaccon_1, R.drawable.device_3_stopaccon_2, R.drawable.device_3_stopaccon_3,
					R.drawable.device_3_stopaccon_4, R.drawable.device_3_stopaccon_5, R.drawable.device_3_stopaccon_6,
					R.drawable.device_3_stopaccon_7, R.drawable.device_3_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_3_stopaccoff_1, R.drawable.device_3_stopaccoff_2, R.drawable.device_3_stopaccoff_3,
					R.drawable.device_3_stopaccoff_4, R.drawable.device_3_stopaccoff_5, R.drawable.device_3_stopaccoff_6,
					R.drawable.device_3_stopaccoff_7, R.drawable.device_3_stopaccoff_8 } };

	static final int[][] dev_4_image = {
			{ /* 设备在线时 */
					R.drawable.device_4_online_1, R.drawable.device_4_online_2, R.drawable.device_4_online_3,
					R.drawable.device_4_online_4, R.drawable.device_4_online_5, R.drawable.device_4_online_6,
					R.drawable.device_4_online_7, R.drawable.device_4_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_4_offline_1, R.drawable.device_4_offline_2, R.drawable.device_4_offline_3,
					R.drawable.device_4_offline_4, R.drawable.device_4_offline_5, R.drawable.device_4_offline_6,
					R.drawable.device_4_offline_7, R.drawable.device_4_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_4_alarm_1, R.drawable.device_4_alarm_2, R.drawable.device_4_alarm_3,
					R.drawable.device_4_alarm_4, R.drawable.device_4_alarm_5, R.drawable.device_4_alarm_6,
					R.drawable.device_4_alarm_7, R.drawable.device_4_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_4_nogps_1, R.drawable.device_4_nogps_2, R.drawable.device_4_nogps_3,
					R.drawable.device_4_nogps_4, R.drawable.device_4_nogps_5, R.drawable.device_4_nogps_6,
					R.drawable.device_4_nogps_7, R.drawable.device_4_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_4_stopaccon_1, R.drawable.device_4_stopaccon_2, R.drawable.device_4_stopaccon_3,
					R.drawable.device_4_stopaccon_4, R.drawable.device_4_stopaccon_5, R.drawable.device_4_stopaccon_6,
					R.drawable.device_4_stopaccon_7, R.drawable.device_4_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_4_stopaccoff_1, R.drawable.device_4_stopaccoff_2, R.drawable.device_4_stopaccoff_3,
					R.drawable.device_4_stopaccoff_4, R.drawable.device_4_stopaccoff_5, R.drawable.device_4_stopaccoff_6,
					R.drawable.device_4_stopaccoff_7, R.drawable.device_4_stopaccoff_8 } };

	static final int[][] dev_5_image = {
			{ /* 设备在线时 */
					R.drawable.device_5_online_1, R.drawable.device_5_online_2, R.drawable.device_5_online_3,
					R.drawable.device_5_online_4, R.drawable.device_5_online_5, R.drawable.device_5_online_6,
					R.drawable.device_5_online_7, R.drawable.device_5_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_5_offline_1, R.drawable.device_5_offline_2, R.drawable.device_5_offline_3,
					R.drawable.device_5_offline_4, R.drawable.device_5_offline_5, R.drawable.device_5_offline_6,
					R.drawable.device_5_offline_7, R.drawable.device_5_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_5_alarm_1, R.drawable.device_5_alarm_2, R.drawable.device_5_alarm_3,
					R.drawable.device_5_alarm_4, R.drawable.device_5_alarm_5, R.drawable.device_5_alarm_6,
					R.drawable.device_5_alarm_7, R.drawable.device_5_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_5_nogps_1, R.drawable.device_5_nogps_2, R.drawable.device_5_nogps_3,
					R.drawable.device_5_nogps_4, R.drawable.device_5_nogps_5, R.drawable.device_5_nogps_6,
					R.drawable.device_5_nogps_7, R.drawable.device_5_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_5_stopaccon_1, R.drawable.device_5_stopaccon_2, R.drawable.device_5_stopaccon_3,
					R.drawable.device_5_stopaccon_4, R.drawable.device_5_stopaccon_5, R.drawable.device_5_stopaccon_6,
					R.drawable.device_5_stopaccon_7, R.drawable.device_5_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_5_stopaccoff_1, R.drawable.device_5_stopaccoff_2, R.drawable.device_5_stopaccoff_3,
					R.drawable.device_5_stopaccoff_4, R.drawable.device_5_stopaccoff_5, R.drawable.device_5_stopaccoff_6,
					R.drawable.device_5_stopaccoff_7, R.drawable.device_5_stopaccoff_8 } };

	static final int[][] dev_6_image = {
			{ /* 设备在线时 */
					R.drawable.device_6_online_1, R.drawable.device_6_online_2, R.drawable.device_6_online_3,
					R.drawable.device_6_online_4, R.drawable.device_6_online_5, R.drawable.device_6_online_6,
					R.drawable.device_6_online_7, R.drawable.device_6_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_6_offline_1, R.drawable.device_6_offline_2, R.drawable.device_6_offline_3,
					R.drawable.device_6_offline_4, R.drawable.device_6_offline_5, R.drawable.device_6_offline_6,
					R.drawable.device_6_offline_7, R.drawable.device_6_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_6_alarm_1, R.drawable.device_6_alarm_2, R.drawable.device_6_alarm_3,
					R.drawable.device_6_alarm_4, R.drawable.device_6_alarm_5, R.drawable.device_6_alarm_6,
					R.drawable.device_6_alarm_7, R.drawable.device_6_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_6_nogps_1, R.drawable.device_6_nogps_2, R.drawable.device_6_nogps_3,
					R.drawable.device_6_nogps_4, R.drawable.device_6_nogps_5, R.drawable.device_6_nogps_6,
					R.drawable.device_6_nogps_7, R.drawable.device_6_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_6_stopaccon_1, R.drawable.device_6_stopaccon_2, R.drawable.device_6_stopaccon_3,
					R.drawable.device_6_stopaccon_4, R.drawable.device_6_stopaccon_5, R.drawable.device_6_stopaccon_6,
					R.drawable.device_6_stopaccon_7, R.drawable.device_6_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_6_stopaccoff_1, R.drawable.device_6_stopaccoff_2, R.drawable.device_6_stopaccoff_3,
					R.drawable.device_6_stopaccoff_4, R.drawable.device_6_stopaccoff_5, R.drawable.device_6_stopaccoff_6,
					R.drawable.device_6_stopaccoff_7, R.drawable.device_6_stopaccoff_8 } };

	static final int[][] dev_7_image = {
			{ /* 设备在线时 */
					R.drawable.device_7_online_1, R.drawable.device_7_online_2, R.drawable.device_7_online_3,
					R.drawable.device_7_online_4, R.drawable.device_7_online_5, R.drawable.device_7_online_6,
					R.drawable.device_7_online_7, R.drawable.device_7_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_7_offline_1, R.drawable.device_7_offline_2, R.drawable.device_7_offline_3,
					R.drawable.device_7_offline_4, R.drawable.device_7_offline_5, R.drawable.device_7_offline_6,
					R.drawable.device_7_offline_7, R.drawable.device_7_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_7_alarm_1, R.drawable.device_7_alarm_2, R.drawable.device_7_alarm_3,
					R.drawable.device_7_alarm_4, R.drawable.device_7_alarm_5, R.drawable.device_7_alarm_6,
					R.drawable.device_7_alarm_7, R.drawable.device_7_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_7_nogps_1, R.drawable.device_7_nogps_2, R.drawable.device_7_nogps_3,
					R.drawable.device_7_nogps_4, R.drawable.device_7_nogps_5, R.drawable.device_7_nogps_6,
					R.drawable.device_7_nogps_7, R.drawable.device_7_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_7_stopaccon_1, R.drawable.device_7_stopaccon_2, R.drawable.device_7_stopaccon_3,
					R.drawable.device_7_stopaccon_4, R.drawable.device_7_stopaccon_5, R.drawable.device_7_stopaccon_6,
					R.drawable.device_7_stopaccon_7, R.drawable.device_7_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_7_stopaccoff_1, R.drawable.device_7_stopaccoff_2, R.drawable.device_7_stopaccoff_3,
					R.drawable.device_7_stopaccoff_4, R.drawable.device_7_stopaccoff_5, R.drawable.device_7_stopaccoff_6,
					R.drawable.device_7_stopaccoff_7, R.drawable.device_7_stopaccoff_8 } };

	/**
	 * Every row of dev_8_image repeats the online drawables, so type 8 shows the same icon
	 * whatever the state and changes only with direction.
	 */
	static final int[][] dev_8_image = {
			{ /* 设备在线时 */
					R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3,
					R.drawable.device_8_online_4, R.drawable.device_8_online_5, R.drawable.device_8_online_6,
					R.drawable.device_8_online_7, R.drawable.device_8_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3,
					R.drawable.device_8_online_4, R.drawable.device_8_online_5, R.drawable.device_8_online_6,
					R.drawable.device_8_online_7, R.drawable.device_8_online_8 },
			{ /* 设备报警时 */
					R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3,
					R.drawable.device_8_online_4, R.drawable.device_8_online_5, R.drawable.device_8_online_6,
					R.drawable.device_8_online_7, R.drawable.device_8_online_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3,
					R.drawable.device_8_online_4, R.drawable.device_8_online_5, R.drawable.device_8_online_6,
					R.drawable.device_8_online_7, R.drawable.device_8_online_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3,
					R.drawable.device_8_online_4, R.drawable.device_8_online_5, R.drawable.device_8_online_6,
					R.drawable.device_8_online_7, R.drawable.device_8_online_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3,
					R.drawable.device_8_online_4, R.drawable.device_8_online_5, R.drawable.device_8_online_6,
					R.drawable.device_8_online_7, R.drawable.device_8_online_8 } };

	static final int[][] dev_9_image = {
			{ /* 设备在线时 */
					R.drawable.device_9_online_1, R.drawable.device_9_online_2, R.drawable.device_9_online_3,
					R.drawable.device_9_online_4, R.drawable.device_9_online_5, R.drawable.device_9_online_6,
					R.drawable.device_9_online_7, R.drawable.device_9_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_9_offline_1, R.drawable.device_9_offline_2, R.drawable.device_9_offline_3,
					R.drawable.device_9_offline_4, R.drawable.device_9_offline_5, R.drawable.device_9_offline_6,
					R.drawable.device_9_offline_7, R.drawable.device_9_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_9_alarm_1, R.drawable.device_9_alarm_2, R.drawable.device_9_alarm_3,
					R.drawable.device_9_alarm_4, R.drawable.device_9_alarm_5, R.drawable.device_9_alarm_6,
					R.drawable.device_9_alarm_7, R.drawable.device_9_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_9_nogps_1, R.drawable.device_9_nogps_2, R.drawable.device_9_nogps_3,
					R.drawable.device_9_nogps_4, R.drawable.device_9_nogps_5, R.drawable.device_9_nogps_6,
					R.drawable.device_9_nogps_7, R.drawable.device_9_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_9_stopaccon_1, R.drawable.device_9_stopaccon_2, R.drawable.device_9_stopaccon_3,
					R.drawable.device_9_stopaccon_4, R.drawable.device_9_stopaccon_5, R.drawable.device_9_stopaccon_6,
					R.drawable.device_9_stopaccon_7, R.drawable.device_9_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_9_stopaccoff_1, R.drawable.device_9_stopaccoff_2, R.drawable.device_9_stopaccoff_3,
					R.drawable.device_9_stopaccoff_4, R.drawable.device_9_stopaccoff_5, R.drawable.device_9_stopaccoff_6,
					R.drawable.device_9_stopaccoff_7, R.drawable.device_9_stopaccoff_8 } };

	static final int[][] dev_10_image = {
			{ /* 设备在线时 */
					R.drawable.device_10_online_1, R.drawable.device_10_online_2, R.drawable.device_10_online_3,
					R.drawable.device_10_online_4, R.drawable.device_10_online_5, R.drawable.device_10_online_6,
					R.drawable.device_10_online_7, R.drawable.device_10_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_10_offline_1, R.drawable.device_10_offline_2, R.drawable.device_10_offline_3,
					R.drawable.device_10_offline_4, R.drawable.device_10_offline_5, R.drawable.device_10_offline_6,
					R.drawable.device_10_offline_7, R.drawable.device_10_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_10_alarm_1, R.drawable.device_10_alarm_2, R.drawable.device_10_alarm_3,
					R.drawable.device_10_alarm_4, R.drawable.device_10_alarm_5, R.drawable.device_10_alarm_6,
					R.drawable.device_10_alarm_7, R.drawable.device_10_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_10_nogps_1, R.drawable.device_10_nogps_2, R.drawable.device_10_nogps_3,
					R.drawable.device_10_nogps_4, R.drawable.device_10_nogps_5, R.drawable.device_10_nogps_6,
					R.drawable.device_10_nogps_7, R.drawable.device_10_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_10_stopaccon_1, R.drawable.device_10_stopaccon_2, R.drawable.device_10_stopaccon_3,
					R.drawable.device_10_stopaccon_4, R.drawable.device_10_stopaccon_5, R.drawable.device_10_stopaccon_6,
					R.drawable.device_10_stopaccon_7, R.drawable.device_10_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_10_stopaccoff_1, R.drawable.device_10_stopaccoff_2, R.drawable.device_10_stopaccoff_3,
					R.drawable.device_10_stopaccoff_4, R.drawable.device_10_stopaccoff_5, R.drawable.device_10_stopaccoff_6,
					R.drawable.device_10_stopaccoff_7, R.drawable.device_10_stopaccoff_8 } };

	/**
	 * The tables from 11 to 15 hold one drawable per row, and parseStatusImage reads them at
	 * column 0. Tables 11, 13, 14 and 15 have four rows, which is why parseStatusImage limits
	 * iconState to 3 or less before indexing them.
	 */
	static final int[][] dev_11_image = {
			{ /* 设备在线时 */
					R.drawable.device_11_android_online, },
			{ /* 设备离线时 */
					R.drawable.device_11_android_offline, },
			{ /* 通话中 */
					R.drawable.device_11_android_talking, },
			{ /* 在组中 */
					R.drawable.device_11_android_in_group, } };

	/**
	 * Has only two rows, online and offline. Any index above 1 would be out of range.
	 */
	static final int[][] dev_12_image = {
			{ /* 设备在线时 */
					R.drawable.device_12_chuan_user_online, },
			{ /* 设备离线时 */
					R.drawable.device_12_chuan_user_offline, }, };

	static final int[][] dev_13_image = {
			{ /* 设备在线时 */
					R.drawable.device_13_ios_online, },
			{ /* 设备离线时 */
					R.drawable.device_13_ios_offline, },
			{ /* 通话中 */
					R.drawable.device_13_ios_talking, },
			{ /* 在组中 */
					R.drawable.device_13_ios_in_group, } };

	static final int[][] dev_14_image = {
			{ /* 设备在线时 */
					R.drawable.device_14_pc_online, },
			{ /* 设备离线时 */
					R.drawable.device_14_pc_offline, },
			{ /* 通话中 */
					R.drawable.device_14_pc_talking, },
			{ /* 在组中 */
					R.drawable.device_14_pc_in_group, } };

	static final int[][] dev_15_image = {
			{ /* 设备在线时 */
					R.drawable.device_15_web_online, },
			{ /* 设备离线时 */
					R.drawable.device_15_web_offline, },
			{ /* 通话中 */
					R.drawable.device_15_web_talking, },
			{ /* 在组中 */
					R.drawable.device_15_web_in_group, } };

	/**
	 * Uses the same six-by-eight layout as types 1 to 10. parseStatusImage selects it when
	 * deviceType is 30.
	 */
	static final int[][] dev_30_image = {
			{ /* 设备在线时 */
					R.drawable.device_30_online_1, R.drawable.device_30_online_2, R.drawable.device_30_online_3,
					R.drawable.device_30_online_4, R.drawable.device_30_online_5, R.drawable.device_30_online_6,
					R.drawable.device_30_online_7, R.drawable.device_30_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_30_offline_1, R.drawable.device_30_offline_2, R.drawable.device_30_offline_3,
					R.drawable.device_30_offline_4, R.drawable.device_30_offline_5, R.drawable.device_30_offline_6,
					R.drawable.device_30_offline_7, R.drawable.device_30_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_30_alarm_1, R.drawable.device_30_alarm_2, R.drawable.device_30_alarm_3,
					R.drawable.device_30_alarm_4, R.drawable.device_30_alarm_5, R.drawable.device_30_alarm_6,
					R.drawable.device_30_alarm_7, R.drawable.device_30_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_30_nogps_1, R.drawable.device_30_nogps_2, R.drawable.device_30_nogps_3,
					R.drawable.device_30_nogps_4, R.drawable.device_30_nogps_5, R.drawable.device_30_nogps_6,
					R.drawable.device_30_nogps_7, R.drawable.device_30_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_30_stopaccon_1, R.drawable.device_30_stopaccon_2, R.drawable.device_30_stopaccon_3,
					R.drawable.device_30_stopaccon_4, R.drawable.device_30_stopaccon_5, R.drawable.device_30_stopaccon_6,
					R.drawable.device_30_stopaccon_7, R.drawable.device_30_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_30_stopaccoff_1, R.drawable.device_30_stopaccoff_2, R.drawable.device_30_stopaccoff_3,
					R.drawable.device_30_stopaccoff_4, R.drawable.device_30_stopaccoff_5, R.drawable.device_30_stopaccoff_6,
					R.drawable.device_30_stopaccoff_7, R.drawable.device_30_stopaccoff_8 } };

	static final int[][] dev_31_image = {
			{ /* 设备在线时 */
					R.drawable.device_31_online_1, R.drawable.device_31_online_2, R.drawable.device_31_online_3,
					R.drawable.device_31_online_4, R.drawable.device_31_online_5, R.drawable.device_31_online_6,
					R.drawable.device_31_online_7, R.drawable.device_31_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_31_offline_1, R.drawable.device_31_offline_2, R.drawable.device_31_offline_3,
					R.drawable.device_31_offline_4, R.drawable.device_31_offline_5, R.drawable.device_31_offline_6,
					R.drawable.device_31_offline_7, R.drawable.device_31_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_31_alarm_1, R.drawable.device_31_alarm_2, R.drawable.device_31_alarm_3,
					R.drawable.device_31_alarm_4, R.drawable.device_31_alarm_5, R.drawable.device_31_alarm_6,
					R.drawable.device_31_alarm_7, R.drawable.device_31_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_31_nogps_1, R.drawable.device_31_nogps_2, R.drawable.device_31_nogps_3,
					R.drawable.device_31_nogps_4, R.drawable.device_31_nogps_5, R.drawable.device_31_nogps_6,
					R.drawable.device_31_nogps_7, R.drawable.device_31_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_31_stopaccon_1, R.drawable.device_31_stopaccon_2, R.drawable.device_31_stopaccon_3,
					R.drawable.device_31_stopaccon_4, R.drawable.device_31_stopaccon_5, R.drawable.device_31_stopaccon_6,
					R.drawable.device_31_stopaccon_7, R.drawable.device_31_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_31_stopaccoff_1, R.drawable.device_31_stopaccoff_2, R.drawable.device_31_stopaccoff_3,
					R.drawable.device_31_stopaccoff_4, R.drawable.device_31_stopaccoff_5, R.drawable.device_31_stopaccoff_6,
					R.drawable.device_31_stopaccoff_7, R.drawable.device_31_stopaccoff_8 } };

	static final int[][] dev_32_image = {
			{ /* 设备在线时 */
					R.drawable.device_32_online_1, R.drawable.device_32_online_2, R.drawable.device_32_online_3,
					R.drawable.device_32_online_4, R.drawable.device_32_online_5, R.drawable.device_32_online_6,
					R.drawable.device_32_online_7, R.drawable.device_32_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_32_offline_1, R.drawable.device_32_offline_2, R.drawable.device_32_offline_3,
					R.drawable.device_32_offline_4, R.drawable.device_32_offline_5, R.drawable.device_32_offline_6,
					R.drawable.device_32_offline_7, R.drawable.device_32_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_32_alarm_1, R.drawable.device_32_alarm_2, R.drawable.device_32_alarm_3,
					R.drawable.device_32_alarm_4, R.drawable.device_32_alarm_5, R.drawable.device_32_alarm_6,
					R.drawable.device_32_alarm_7, R.drawable.device_32_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_32_nogps_1, R.drawable.device_32_nogps_2, R.drawable.device_32_nogps_3,
					R.drawable.device_32_nogps_4, R.drawable.device_32_nogps_5, R.drawable.device_32_nogps_6,
					R.drawable.device_32_nogps_7, R.drawable.device_32_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_32_stopaccon_1, R.drawable.device_32_stopaccon_2, R.drawable.device_32_stopaccon_3,
					R.drawable.device_32_stopaccon_4, R.drawable.device_32_stopaccon_5, R.drawable.device_32_stopaccon_6,
					R.drawable.device_32_stopaccon_7, R.drawable.device_32_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_32_stopaccoff_1, R.drawable.device_32_stopaccoff_2, R.drawable.device_32_stopaccoff_3,
					R.drawable.device_32_stopaccoff_4, R.drawable.device_32_stopaccoff_5, R.drawable.device_32_stopaccoff_6,
					R.drawable.device_32_stopaccoff_7, R.drawable.device_32_stopaccoff_8 } };

	static final int[][] dev_33_image = {
			{ /* 设备在线时 */
					R.drawable.device_33_online_1, R.drawable.device_33_online_2, R.drawable.device_33_online_3,
					R.drawable.device_33_online_4, R.drawable.device_33_online_5, R.drawable.device_33_online_6,
					R.drawable.device_33_online_7, R.drawable.device_33_online_8 },
			{ /* 设备离线时 */
					R.drawable.device_33_offline_1, R.drawable.device_33_offline_2, R.drawable.device_33_offline_3,
					R.drawable.device_33_offline_4, R.drawable.device_33_offline_5, R.drawable.device_33_offline_6,
					R.drawable.device_33_offline_7, R.drawable.device_33_offline_8 },
			{ /* 设备报警时 */
					R.drawable.device_33_alarm_1, R.drawable.device_33_alarm_2, R.drawable.device_33_alarm_3,
					R.drawable.device_33_alarm_4, R.drawable.device_33_alarm_5, R.drawable.device_33_alarm_6,
					R.drawable.device_33_alarm_7, R.drawable.device_33_alarm_8 },
			{ /* 设备无GPS信号 */
					R.drawable.device_33_nogps_1, R.drawable.device_33_nogps_2, R.drawable.device_33_nogps_3,
					R.drawable.device_33_nogps_4, R.drawable.device_33_nogps_5, R.drawable.device_33_nogps_6,
					R.drawable.device_33_nogps_7, R.drawable.device_33_nogps_8 },
			{ /* 设备ACC开时停 */
					R.drawable.device_33_stopaccon_1, R.drawable.device_33_stopaccon_2, R.drawable.device_33_stopaccon_3,
					R.drawable.device_33_stopaccon_4, R.drawable.device_33_stopaccon_5, R.drawable.device_33_stopaccon_6,
					R.drawable.device_33_stopaccon_7, R.drawable.device_33_stopaccon_8 },
			{ /* 设备ACC关时停 */
					R.drawable.device_33_stopaccoff_1, R.drawable.device_33_stopaccoff_2, R.drawable.device_33_stopaccoff_3,
					R.drawable.device_33_stopaccoff_4, R.drawable.device_33_stopaccoff_5, R.drawable.device_33_stopaccoff_6,
					R.drawable.device_33_stopaccoff_7, R.drawable.device_33_stopaccoff_8 } };

	/**
	 * Needs a non-null device. Returns true only when the status is present, online is non-null
	 * and greater than 0, and the position is valid. For devType 3, valid means getMapValid() > 0;
	 * for any other type it means bit 0 of status1 is set, checked through isGpsValid. A missing
	 * status or an online value of 0 gives false.
	 */
	public static boolean isOnlineAndGpsValid(DeviceBase device) {
		// 只有在线时才定位
		boolean ret = false;
		DeviceStatus status = device.getStatus();

		if ((status != null) && (status.getOnline() != null) && (status.getOnline() > 0)) {
			if (device.getDevType() == 3) {
				if ((device.getMapValid() != null) && (device.getMapValid() > 0))
					ret = true;
			}else{
				ret = isGpsValid(status.getStatus1());
			}
		}

		return ret;
	}

	/**
	 * Applies the same online test as isOnlineAndGpsValid but ignores GPS. A null status, a null
	 * online value or an online value of 0 or less all give false.
	 */
	public static boolean isDeviceOnline(DeviceBase device) {
		boolean ret = false;
		DeviceStatus status = device.getStatus();

		if ((status != null) && (status.getOnline() != null) && (status.getOnline() > 0)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Applies the position rules of isOnlineAndGpsValid without the online check. A non-null
	 * status is still required even for devType 3, where only getMapValid is read.
	 */
	public static boolean isDeviceGpsValid(DeviceBase device) {
		boolean ret = false;
		DeviceStatus status = device.getStatus();

		
		if (status != null) {
			if (device.getDevType() == 3) {

				if ((device.getMapValid() != null) && (device.getMapValid() > 0))
					ret = true;
			} else {
				ret = isGpsValid(status.getStatus1());
			}
		}

		return ret;
	}

	/**
	 * Tests bit 0 only. For example, 3 gives true, 2 gives false, and null gives false.
	 */
	public static boolean isGpsValid(Integer status1) {
		boolean ret = false;
		if ((status1 != null) && ((status1 & 0x00000001) == 1)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Divides by 1000 and formats with at least one and at most four decimals, using the default
	 * locale's symbols. For example, 12345 gives "12.345" and 12000 gives "12.0". A null input
	 * gives an empty string.
	 */
	public static String getLiCheng(Integer licheng) {
		String licheng1 = "";

		if (licheng != null) {
			Double d = licheng.doubleValue() / 1000;
			DecimalFormat fmt = new DecimalFormat("0.0###");
			licheng1 = fmt.format(d);
		}

		return licheng1;
	}

	/**
	 * Uses the same scaling and pattern as getLiCheng, then appends the unit from getLiChengUnit.
	 * A null input gives an empty string with no unit.
	 */
	public static String getLiChengString(GDispatchApp app, Integer licheng) {
		String licheng1 = "";

		if (licheng != null) {
			Double d = licheng.doubleValue() / 1000;

			// A speed unit other than 0 converts to miles. For example, 16093 becomes 16.093 /
			// 1.6093 = 10.0, shown as "10.0" followed by the mile unit text.
			if (app.getSpeedUnit() != 0)
				d /= 1.6093;

			DecimalFormat fmt = new DecimalFormat("0.0###");
			licheng1 = fmt.format(d);
			licheng1 += getLiChengUnit(app);
		}

		return licheng1;
	}

	/**
	 * Speed unit 0 selects the km resource; any other value selects the mile resource. The same
	 * setting drives getLiChengString, getSpeed and getSpeedString.
	 */
	public static String getLiChengUnit(GDispatchApp app) {
		String unit = "";
		if (app.getSpeedUnit() == 0)
			unit = app.getString(R.string.gps_licheng_unit_km);
		else
			unit = app.getString(R.string.gps_licheng_unit_mile);

		return unit;
	}

	/**
	 * Returns an empty string unless bit 0 of status1 is set and speed is non-null. The raw value
	 * is in tenths: 655 becomes 65.5. When the unit setting is non-zero, the value is divided by
	 * 1.6093 before formatting.
	 */
	public static String getSpeed(GDispatchApp app, Integer speed, Integer status1) {
		String speed1 = "";
		if ((isGpsValid(status1)) && (speed != null)) {
			double d = speed.doubleValue() / 10.0;
			if (app.getSpeedUnit() != 0)
				d /= 1.6093;
			NumberFormat numberFormat1 = NumberFormat.getNumberInstance(Locale.US);
			numberFormat1.setGroupingUsed(false);

			// Truncates rather than rounds. For example, 1000 in mph gives d = 62.139, i1 = 62,
			// and j = (int)(621.39 % 10) = 1, so the output is "62.1".
			int i1 = (int) d;
			int j = (int) (10 * d % 10);

			// The US locale with grouping switched off keeps the integer part free of separators.
			// The replace call turns any comma that still appears into a dot, so the output always
			// uses a dot as decimal mark.
			String s = numberFormat1.format(i1) + "." + numberFormat1.format(j);
			speed1 = s.replace(',', '.');
		}

		return speed1;
	}

	/**
	 * Adds the unit suffix even when getSpeed returns empty, so invalid GPS yields just " km/h" or
	 * " mph".
	 */
	public static String getSpeedString(GDispatchApp app, Integer speed, Integer status1) {
		String speed1 = "";

		if (app.getSpeedUnit() == 0) {
			speed1 = getSpeed(app, speed, status1) + " km/h";
		} else {
			speed1 = getSpeed(app, speed, status1) + " mph";
		}

		return speed1;
	}

	/**
	 * Returns empty when GPS is invalid. Otherwise it joins speed and compass text, for example
	 * "65.5 (East)". A null speed with valid GPS still gives " (East)"-style output, because
	 * getSpeed returns an empty string in that case.
	 */
	public static String getSpeedHuangXiangString(GDispatchApp app, Integer speed, Integer status1, Integer huangxiang) {
		String speedstring = "";

		if (isGpsValid(status1)) {
			speedstring = getSpeed(app, speed, status1);
			speedstring += " (" + getHuangXiangString(app, huangxiang) + ")";
		}

		return speedstring;
	}

	/**
	 * Unlike the other formatters, this one has no null check, so a null input throws when it is
	 * unboxed. The input is in hundredths: 1234 gives "12.34" and 500 gives "5.0".
	 */
	public static String getYouLiang(Integer youliang) {
		String youliang1 = "";
		Double d = youliang.doubleValue() / 100.0;
		DecimalFormat fmt = new DecimalFormat("0.0##");
		youliang1 = fmt.format(d);

		return youliang1;
	}

	/**
	 * Wraps the localized seconds label in parentheses, for example "(s)" if that is the resource
	 * text.
	 */
	public static String getLabelSecond(Application application) {
		String second = "";
		second = "(" + application.getString(R.string.second) + ")";

		return second;
	}

	/**
	 * These three label getters return fixed km-based resources and do not consult the app's speed
	 * unit setting.
	 */
	public static String getSpeedUnit(Application application) {
		String speed = application.getString(R.string.speed_kmPerHour);
		return speed;
	}

	public static String getLabelSpeedUnit(Application application) {
		String speed = application.getString(R.string.speed_labelKmPerHour);
		return speed;
	}

	public static String getLabelLiChengUnit(Application application) {
		String licheng = application.getString(R.string.licheng_labelKM);
		return licheng;
	}

	/**
	 * Values are tenths of a degree: 256 gives "25.6" and -15 gives "-1.5". A null value gives "0"
	 * rather than an empty string, so getVehicleTemperature always prints a number.
	 */
	public static String getTemperature(Integer temperator) {
		String temperator1 = "";
		if (temperator != null) {

			Double d = temperator.doubleValue() / 10.0;
			DecimalFormat fmt = new DecimalFormat("0.0##");
			temperator1 = fmt.format(d);
		} else {
			temperator1 = "0";
		}

		return temperator1;
	}

	/**
	 * Builds h:m:s with no zero padding. For example, 3725 gives "1:2:5" and 59 gives "0:0:59". A
	 * null second throws when it is unboxed. Negative inputs fall through every branch to "0".
	 */
	public static String formatSecond2Time(Integer second) {
		String ret = "";

		List<String> a1 = new ArrayList<String>();

		if (second >= 3600)
			a1.add((Integer.valueOf(second / 3600)).toString());
		else
			a1.add("0");

		Integer left = second % 3600;
		if ((left / 60) > 0)
			a1.add((Integer.valueOf(left / 60)).toString());
		else
			a1.add("0");

		left = left % 60;
		if (left > 0)
			a1.add(left.toString());
		else
			a1.add("0");

		ret = StringUtils.join(a1, ":");
		return ret;
	}

	/**
	 * Rounds a heading in degrees to the nearest of eight 45° slots. Adding 22 centres each slot,
	 * so 350 gives 372 / 45 = 8, and masking with 7 wraps that back to 0 (north). Likewise 90
	 * gives 2 (east) and 200 gives 4 (south). A null heading gives 0.
	 */
	public static Integer getDirection(Integer huangxiang) {
		Integer direct = 0;

		if (huangxiang != null) {
			direct = (huangxiang + 22) / 45;
			direct = direct & 0x00000007;
		}

		return direct;
	}

	/**
	 * getDirection always returns 0..7, so exactly one case matches. Slots run clockwise from 0
	 * (north) to 7 (northwest).
	 */
	public static String getHuangXiangString(Application application, Integer huangxiang) {
		String huangxiang1 = "";
		Integer direct = getDirection(huangxiang);

		switch (direct) {
		case 0:
			huangxiang1 = application.getString(R.string.gps_north);
			break;
		case 1:
			huangxiang1 = application.getString(R.string.gps_northEast);
			break;
		case 2:
			huangxiang1 = application.getString(R.string.gps_east);
			break;
		case 3:
			huangxiang1 = application.getString(R.string.gps_southEast);
			break;
		case 4:
			huangxiang1 = application.getString(R.string.gps_south);
			break;
		case 5:
			huangxiang1 = application.getString(R.string.gps_southWest);
			break;
		case 6:
			huangxiang1 = application.getString(R.string.gps_west);
			break;
		case 7:
			huangxiang1 = application.getString(R.string.gps_northWest);
			break;
		}

		return huangxiang1;
	}

	/**
	 * Combines name and phone number. A name "A" with phone "123" gives "A(123)". A phone alone,
	 * or an empty name with a phone, gives "123". With neither, the method returns a single space
	 * so labels never collapse to empty.
	 */
	public static String getVehicleDriver(DeviceBase device) {
		String driver = "";
		if (device.getDriverName() != null) {
			driver = device.getDriverName();
		}

		if (device.getDriverTele() != null) {
			if (!driver.isEmpty())
				driver += "(" + device.getDriverTele() + ")";
			else
				driver = device.getDriverTele();
		}

		if (driver.isEmpty())
			driver = " ";

		return driver;
	}

	/**
	 * Pairs each comma-separated sensor name in getTempName with one of the four status sensor
	 * readings. Requires a non-null status when getTempCount() > 0. With names "Front,Rear", count
	 * 2 and readings 256 and null, the result is "Front" + colon + "25.6,Rear" + colon + "0". When
	 * there are no sensors the result is a single space.
	 */
	public static String getVehicleTemperature(Application application, DeviceBase device) {
		String tempstring = " ";

		if (device.getTempCount() > 0) {
			String[] str = device.getTempName().split(",");
			List<Integer> a1 = new ArrayList<Integer>();

			DeviceStatus status = device.getStatus();
			a1.add(status.getTempSensor1());
			a1.add(status.getTempSensor2());
			a1.add(status.getTempSensor3());
			a1.add(status.getTempSensor4());

			List<String> a2 = new ArrayList<String>();
			// Stops at the smallest of tempCount, the four sensors and the number of names. Extra
			// names or a count above 4 are ignored rather than indexed out of range.
			for (int i = 0; (i < device.getTempCount()) && (i < a1.size()) && (i < str.length); i++) {
				String tempstring1 = str[i];
				tempstring1 += application.getString(R.string.colon)
						+ GpsUtil.getTemperature((Integer) a1.get(i));
				a2.add(tempstring1);
			}

			tempstring = StringUtils.join(a2, ",");
		}

		return tempstring;
	}

	/**
	 * Disk states 0 and 2 return the caller's flag; any other state returns false. A null
	 * diskstatus throws on intValue.
	 */
	public static boolean getDiskAlarm(Integer diskstatus, boolean usbAlarmType) {
		boolean alarm = false;
		if (diskstatus.intValue() == 0) {
			alarm = usbAlarmType;
		} else if (diskstatus.intValue() == 2) {
			alarm = usbAlarmType;
		}

		return alarm;
	}

	/**
	 * The threshold is inclusive: 180 seconds is overtime and 179 is not. A null parkTime throws
	 * when it is unboxed.
	 */
	public static boolean isParkOverTime(Integer parkTime) {
		// 默认三分钟
		return parkTime >= 180;
	}

	/**
	 * Requires bit 13 of status and a park time of at least 180. Both arguments are unboxed, so
	 * neither may be null.
	 */
	public static boolean isParkEvent(Integer status, Integer parkTime) {
		return ((status >> 13) & 0x00000001) > 0 && isParkOverTime(parkTime);
	}

	/**
	 * A reduced status parse used by parseStatusImage. It fills slots 0 (alarm text), 1 (status
	 * text) and 4 (GPS invalid flag), and always leaves slots 2, 3 and 5 empty. A null device or
	 * vehicle gives six empty strings.
	 */
	public static String[] paraseStatusInfoPeopleEx(Application application, DeviceStatusInfo device, VehicleInfo v) {

		if ((device == null) || (v == null))
			return new String[] { "", "", "", "", "", "" };

		String[] ret = new String[6];
		List<String> alarmString = new ArrayList<String>();
		List<String> statusString = new ArrayList<String>();

		int status1 = device.getStatus1();
		int status2 = device.getStatus2();

		int status4 = device.getStatus4();

		// GPS
		if (((status1 >> 0) & 0x00000001) <= 0) {
			// GPS无效
			statusString.add(application.getString(R.string.gpsUnvalid));
			// Slot 4 becomes "1" when bit 0 of status1 is clear or bit 18 of status2 is set. In
			// both cases the same invalid-GPS text is recorded. parseStatusImage gives this slot
			// top priority.
			ret[4] = "1";
		} else if (((status2 >> 18) & 0x00000001) == 1) {
			// GPS隐身
			statusString.add(application.getString(R.string.gpsUnvalid));
			ret[4] = "1";
		} else {
			ret[4] = "";
		}

		// 解析通信模块相关状状态
		parse3GModuleStatus(application,status1, statusString, alarmString);

		// An unknown online state adds neither the online nor the offline text.
		if (device.getOnline() != null) {
			if (device.getOnline() > 0)
				statusString.add(application.getString(R.string.devlist_online));
			else
				statusString.add(application.getString(R.string.gps_offline));
		}

		// 解析扩展报警信息。
		if (((status2 >> 27) & 0x00000001) > 0) {

			// These three checks match paraseStatusInfoPeople: status2 bit 27, status4 bit 3 and
			// status4 bit 15. Each goes through insertAlarmStatus, so a true checkAlarmShield
			// result puts the text in statusString and a false result puts it in alarmString.
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_AREA_INOUT,statusString,alarmString,
					application.getString(R.string.status2PlatformGoinFence));
		}

		if (((status4 >> 3) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_URGENCY_BUTTON,statusString,alarmString,
					application.getString(R.string.status4AlarmUrgent));
		}

		// 区域进出报警
		if (((status4 >> 15) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_AREA_INOUT,statusString,alarmString, 
					application.getString(R.string.status4GoinFence));
		}
		
		// The service-expired text bypasses checkAlarmShield and always lands in the alarm list.
		// Because of this, parseStatusImage shows the alarm icon for such vehicles.
		if(v.getDevAdt())
		{
			alarmString.add(application.getString(R.string.terminal_service_expired_tv));
		}

		// Entries are joined with plain commas. An empty list gives "" instead of null, so callers
		// can test length() safely.
		if (alarmString.size() > 0) {
			ret[0] = StringUtils.join(alarmString, ",");
		} else {
			ret[0] = "";
		}

		if (statusString.size() > 0) {
			ret[1] = StringUtils.join(statusString, ",");
		} else {
			ret[1] = "";
		}
		// Slots 2, 3 and 5 are always empty here. The ACC and parking flags are computed only by
		// parseStatusInfo.
		ret[2] = "";
		ret[3] = "";
		ret[5] = "";
		return ret;
	}
	
	/**
	 * Adds only the three people-mode alarms to the caller's lists, in (statusString, alarmString)
	 * order. It relies on insertAlarmStatus to pick the list, so a true checkAlarmShield result
	 * sends text to statusString.
	 */
	public static void paraseStatusInfoPeople(Application application,
			int status2,
			int status4,
			List<String> statusString,
			List<String> alarmString){
		
		if (((status2 >> 27) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_AREA_INOUT,statusString,alarmString,
					application.getString(R.string.status2PlatformGoinFence));
		}

		if (((status4 >> 3) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_URGENCY_BUTTON,statusString,alarmString,
					application.getString(R.string.status4AlarmUrgent));
		}

		// 区域进出报警
		if (((status4 >> 15) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_AREA_INOUT,statusString,alarmString, 
					application.getString(R.string.status4GoinFence));
		}
		
	}

	// 统计设备当前状态（静止/驾驶/异常/离线/断线/质疑/点火/熄火）
	public static String[] parseStatusInfo(Application application, Integer ss, Integer ss2, Integer ss3, Integer ss4,
			Integer parkNow, Integer online, boolean usbAlarmType, Integer channelCount, boolean isPeopleMode) {

		// Returns six slots. Slot 0 holds joined alarm text and slot 1 joined status text. Slot 2
		// is "1" when ACC is on, slot 3 "1" when parked, slot 4 "1" when GPS is invalid or hidden,
		// and slot 5 "1" when parked with ACC off for at least 180 seconds. Unused flags are empty
		// strings.
		String[] ret = new String[6];
		List<String> alarmString = new ArrayList<String>();
		List<String> statusString = new ArrayList<String>();

		boolean bAlarm = false;

		// Only status1 is required. A null ss short-circuits to six empty strings; null status2 to
		// status4 count as 0.
		if (ss == null) {
			return new String[] { "", "", "", "", "", "" };
		}
		// channelCount is unboxed here, so a null value throws even though the other Integer
		// inputs are null-checked.
		int channels = channelCount;
		int status1 = ss;
		int status2 = 0;
		int status3 = 0;
		int status4 = 0;

		if (ss2 != null)
			status2 = ss2;
		if (ss3 != null)
			status3 = ss3;
		if (ss4 != null)
			status4 = ss4;

		// People mode reports only the status2 and status4 bits handled by paraseStatusInfoPeople.
		// It returns before any status1 parsing, so every flag slot stays empty.
		if (isPeopleMode){
			paraseStatusInfoPeople(application,  status2, status4, statusString, alarmString);
			
			if (alarmString.size() > 0) {
				ret[0] = StringUtils.join(alarmString, ",");
			} else {
				ret[0] = "";
			}

			if (statusString.size() > 0) {
				ret[1] = StringUtils.join(statusString, ",");
			} else {
				ret[1] = "";
			}
			ret[2] = "";
			ret[3] = "";
			ret[4] = "";
			ret[5] = "";
			return ret;			
		}
		

		// GPS
		if (((status1 >> 0) & 0x00000001) <= 0) {
			// GPS无效
			statusString.add(application.getString(R.string.gpsUnvalid));
			// Uses the same GPS test as paraseStatusInfoPeopleEx: bit 0 of status1 clear, or bit
			// 18 of status2 set, sets slot 4.
			ret[4] = "1";
		} else if (((status2 >> 18) & 0x00000001) == 1) {
			// GPS隐身
			statusString.add(application.getString(R.string.gpsUnvalid));
			ret[4] = "1";
		} else {
			ret[4] = "";
		}

		// ACC
		String ret3 = "";
		// ACC is bit 1 of status1. When it is set, ret3 becomes "1" and later feeds slot 2 and the
		// parked-with-ACC text.
		if (((status1 >> 1) & 0x00000001) <= 0) {
		} else {
			// ACC开
			statusString.add(application.getString(R.string.accOpen));
			// ret3 and ret4 are compared with == further down. That comparison works only while
			// they hold nothing but the literals "" and "1", so any new assignment must also use a
			// literal.
			ret3 = "1";
		}

		// 转向
		if (((status1 >> 2) & 0x00000001) > 0) {
			// Bits 2 to 6 of status1 each add a status text with no alarm routing.
			statusString.add(application.getString(R.string.turnLeft));
		}
		if (((status1 >> 3) & 0x00000001) > 0) {
			statusString.add(application.getString(R.string.turnRight));
		}

		if (((status1 >> 4) & 0x00000001) > 0) {
			statusString.add(application.getString(R.string.brake));
		}

		if (((status1 >> 5) & 0x00000001) > 0) {
			statusString.add(application.getString(R.string.turnPositive));
		}

		if (((status1 >> 6) & 0x00000001) > 0) {
			statusString.add(application.getString(R.string.turnReserve));
		}

		// GPS模块 故障
		parseGpsModuleStatus(application,status1, statusString, alarmString);

		// When usbAlarmType is true, disk and network module parsing is skipped entirely.
		// parseDiskStatus is therefore only ever entered with usbAlarmType false.
		if (!usbAlarmType) {
			// 硬盘状态8 9
			parseDiskStatus(application,status1, statusString, alarmString);
			// 3G模块状态 汇报 10 11 12
			parse3GModuleStatus(application,status1, statusString, alarmString);
		}
		String ret4 = "";
		boolean isLongTimeStill = false;

		// 停车
		if (((status1 >> 13) & 0x00000001) > 0 && parkNow != null && (online != null) && (online > 0)) {
			// Parking is reported only when bit 13 is set, parkNow is non-null and the device is
			// online. For example, parkNow 200 with ACC on adds parkAccon + "(0:3:20)". With ACC
			// off, or under 180 seconds, it adds the still text instead.
			ret4 = "1";
			isLongTimeStill = (parkNow >= 180);

			// ret3 is the literal "1" only when the ACC bit was seen, so this identity check
			// stands for "ACC on".
			if (ret3 == "1" && isLongTimeStill) {
				statusString
						.add(application.getString(R.string.parkAccon) + "(" + formatSecond2Time(parkNow) + ")");
			} else {
				statusString.add(application.getString(R.string.still) + "(" + formatSecond2Time(parkNow) + ")");
			}
		}

		// 超速报警
		if (((status1 >> 14) & 0x00000001) > 0) {

			
			// The overspeed alarm also sets bAlarm. The night-driving check at bit 17 depends on
			// it, so this check must run first.
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_OVERSPEED,statusString,alarmString, 
					application.getString(R.string.overSpeed));
			bAlarm = true;
		}

		// GPS超时
		if (((status1 >> 15) & 0x00000001) > 0) {
			// Bits 15, 16 and 18 add alarm text directly, without checking checkAlarmShield.
			alarmString.add(application.getString(R.string.status1gpspassUp));
		}
		// 低速
		if (((status1 >> 16) & 0x00000001) > 0) {
			alarmString.add(application.getString(R.string.status1LowSpeed));
		}

		// 夜间
		if (((status1 >> 17) & 0x00000001) > 0) {

			// Night driving (status1 bit 17) is reported only when the overspeed bit was also set
			// in this same status1.
			if (bAlarm) {
				
				insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_NIGHT_DRIVING,statusString,alarmString,
						application.getString(R.string.status1AtNight));
			}
		}

		// 过载
		if (((status1 >> 18) & 0x00000001) > 0) {
			alarmString.add(application.getString(R.string.status1OverLoad));
		}

		// IO1-IO8 20-27
		parseIoStatus(application,status1, statusString, alarmString);

		// parseVidioStandardStatus reads bits 0 to 5 of status2. The acceleration checks below use
		// bits 6 and 7, and parseFlowStatus uses bits 8 and 9.
		parseVidioStandardStatus(application,status2, statusString, alarmString);

		// 流量使用报警
		parseFlowStatus(application,status2, alarmString);

		/* 急加速 */
		if ((status2 >> 6 & 0x01) > 0) {
			
			// Rapid acceleration and deceleration pass their start codes, 246 and 296, to
			// checkAlarmShield.
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_RAPIDACCELERATION_START,statusString,alarmString,
					application.getString(R.string.status2EmergencyAccelerate));
		}
		/* 急减速 */
		if ((status2 >> 7 & 0x01) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_RAPIDDECELERATION_START,statusString,alarmString,
					application.getString(R.string.status2EmergencySlowDown));
		}

		if ((status2 >> 12 & 0x01) > 0) {
			// Bits 12 and 13 add alarm text directly, without checkAlarmShield.
			alarmString.add(application.getString(R.string.status2PlatformHuanWeiProduction));
		}
		if ((status2 >> 13 & 0x01) > 0) {
			alarmString.add(application.getString(R.string.status2PlatformHuanWeiPeakProduction));
		}
		if ((status2 >> 15 & 0x01) > 0) {
			
			// Bits 15 and 16 go through insertAlarmStatus with the low-voltage and power-off
			// codes, 205 and 206.
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_VOLTAGE_LOW,statusString,alarmString,
					application.getString(R.string.status2PlatformBatteryVoltageLow));
		}
		if ((status2 >> 16 & 0x01) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_POWER_OFF,statusString,alarmString,
					application.getString(R.string.status2PlatformBatteryBad));
		}
		// Bits 19 to 24 each add exactly one of two opposite texts. Status text therefore always
		// contains these six entries, whichever way the bits are set.
		if ((status2 >> 19 & 0x01) > 0) {
			statusString.add(application.getString(R.string.status2OverLoaded));
		} else {
			statusString.add(application.getString(R.string.status2NoLoad));
		}
		if ((status2 >> 20 & 0x01) > 0) {
			statusString.add(application.getString(R.string.status2Outage));
		} else {
			statusString.add(application.getString(R.string.status2Operation));
		}
		if ((status2 >> 21 & 0x01) > 0) {
			statusString.add(application.getString(R.string.status2LatitudeAndLongitudeencrypted));
		} else {
			statusString.add(application.getString(R.string.status2LatitudeAndLongitudeUnencrypted));
		}
		if ((status2 >> 22 & 0x01) > 0) {
			statusString.add(application.getString(R.string.status2OilBroken));
		} else {
			statusString.add(application.getString(R.string.status2OilNormal));
		}
		if ((status2 >> 23 & 0x01) > 0) {
			statusString.add(application.getString(R.string.status2ElectricBreak));
		} else {
			statusString.add(application.getString(R.string.status2ElectricNormal));
		}
		if ((status2 >> 24 & 0x01) > 0) {
			statusString.add(application.getString(R.string.status2Doorlocked));
		} else {
			statusString.add(application.getString(R.string.status2DoorUnlocked));
		}

		// 区域报警
		parseStatus2PlatformFenceAlarm(application,status2, statusString,alarmString);

		// Bit 31 of status2 is tested here. parseStatus2PlatformFenceAlarm covers bits 25 to 30.
		if ((status2 >> 31 & 0x01) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_FATIGUE,statusString,alarmString,
					application.getString(R.string.status2PlatformTiredDriving));
		}

		// 视频通道视频丢失状态
		parseChannelVideoLossStatus(application,status3, statusString, alarmString, channels);

		// 视频通道录像状态
		parseChannelRecordStatus(application,status3, statusString, alarmString, channels);

		// status3 is split among the helpers by bit range: 0 to 7 video loss, 8 to 15 recording,
		// 16 to 19 inputs, 24 to 27 outputs, and 28 to 29 position type. Bits 30 and 31 are
		// handled below.
		parseIOInput9to16Statues(application,status3, statusString, alarmString);

		parseIOOutput1to4Statues(application,status3, statusString, alarmString);

		parseGpsPositionType(application,status3, statusString, alarmString);

		// The forbidden passenger-car and mountain-ban alarms use codes 220 and 221.
		if (((status3 >> 30) & 0x00000001) > 0) {
			
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_PASSENGER_FORBID,statusString,alarmString,
					application.getString(R.string.status3AlarmForbiddenPassengerCar));
		}

		if (((status3 >> 31) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_MOUNTAIN_FORBID,statusString,alarmString,
					application.getString(R.string.status3AlarmMountainBan));
		}

		// All of status4 is handed off here; parseStatus4AlarmType reads bits 3 to 31.
		parseStatus4AlarmType(application,status4, statusString, alarmString);

		if (alarmString.size() > 0) {
			ret[0] = StringUtils.join(alarmString, ",");
		} else {
			ret[0] = "";
		}

		if (statusString.size() > 0) {
			ret[1] = StringUtils.join(statusString, ",");
		} else {
			ret[1] = "";
		}
		// Slot 2 mirrors ret3, so "1" means ACC on.
		if (ret3 == "") {
			ret[2] = "";// 非ACC图标
		} else {
			ret[2] = "1";// ACC图标
		}

		ret[3] = "";
		ret[5] = "";
		// Slot 3 is set whenever parking was reported. Slot 5 is added only for ACC off and at
		// least 180 seconds: bit 13 set, online, parkNow 200 and ACC off give slot 3 = "1" and
		// slot 5 = "1".
		if (ret4 != "") {
			ret[3] = "1";// 停车图标

			// ACC关且长时间停车
			if ((ret3 == "") && isLongTimeStill) {
				ret[5] = "1";
			}
		}
		return ret;
	}

	/**
	 * Bit 7 of status clear means antenna loss, which is routed with the GPS_SIGNAL_LOSS code.
	 * When the bit is set, the antenna-normal text goes to the first list argument.
	 * parseStatusInfo passes its status list first, so the normal text lands in status text.
	 */
	public static void parseGpsModuleStatus(Application application, int status, List<String> alarmString,
			List<String> statusString) {
		if (((status >> 7) & 0x00000001) <= 0) {
			
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_GPS_SIGNAL_LOSS,alarmString,statusString,
					application.getString(R.string.gpsAntennaUnvalid));

		} else {
			alarmString.add(application.getString(R.string.gpsAntennaNormal));
		}
	}

	/**
	 * Bit 28 selects a dual-disk report. Disk 1 is read from bits 8 and 9, and disk 2 from bits 29
	 * and 30. Non-alarm texts go to the first list argument, which parseStatusInfo supplies as its
	 * status list.
	 */
	public static void parseDiskStatus(Application application,int status, List<String> alarmString, List<String> statusString) {
		if (((status >> 28) & 0x00000001) > 0) {
			// 双硬盘状态汇报

			int disk1 = (status >> 8) & 0x0003;
			int disk2 = (status >> 29) & 0x0003;

			// A disk value of 1 on either disk clears isTwoDisk, so neither disk raises an alarm.
			// For example, disk1 0 and disk2 3 give isTwoDisk true. Disk 1 then alarms with the
			// no-exist text and disk 2 shows the normal text.
			boolean isTwoDisk = (disk1 != 1) && (disk2 != 1);
			String disk1String = getDiskStatus(application, disk1, application.getString(R.string.disk1), isTwoDisk);
			if (getDiskAlarm(disk1, isTwoDisk))
				insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_DISK1_NO_EXIST, alarmString, statusString,
						disk1String);
			else
				alarmString.add(disk1String);

			String disk2String = getDiskStatus(application, disk2, application.getString(R.string.disk2), isTwoDisk);
			if (getDiskAlarm(disk2, isTwoDisk))
				insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_DISK2_NO_EXIST, alarmString, statusString, disk2String);
			else
				alarmString.add(disk2String);

		} else {
			// 单硬盘状态汇报
			int disk1 = (status >> 8) & 0x0003;
			// With a single disk the alarm flag is always true, so states 0 and 2 always go
			// through insertAlarmStatus with the DISK1 code.
			String disk1String = getDiskStatus(application, disk1, application.getString(R.string.disk), true);
			if (getDiskAlarm(disk1, true))
				insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_DISK1_NO_EXIST, alarmString, statusString, disk1String);
			else
				alarmString.add(disk1String);
		}
	}

	/**
	 * Bits 20 to 27 of status1 map to inputs IO1 to IO8, codes 19 to 26, in order. Each set bit is
	 * routed through insertAlarmStatus.
	 */
	public static void parseIoStatus(Application application,int status, List<String> alarmString, List<String> statusString) {

		if (((status >> 20) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_1, alarmString, statusString,
					application.getString(R.string.status1IO1Alarm));
		}

		if (((status >> 21) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_2, alarmString, statusString,
					application.getString(R.string.status1IO2Alarm));
		}

		if (((status >> 22) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_3, alarmString, statusString,
					application.getString(R.string.status1IO3Alarm));
		}

		if (((status >> 23) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_4, alarmString, statusString,
					application.getString(R.string.status1IO4Alarm));
		}

		if (((status >> 24) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_5, alarmString, statusString,
					application.getString(R.string.status1IO5Alarm));
		}

		if (((status >> 25) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_6, alarmString, statusString,
					application.getString(R.string.status1IO6Alarm));
		}

		if (((status >> 26) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_7, alarmString, statusString,
					application.getString(R.string.status1IO7Alarm));
		}

		if (((status >> 27) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_8, alarmString, statusString,
					application.getString(R.string.status1IO8Alarm));
		}

	}

	/**
	 * Reads a 3-bit field at bits 10 to 12, so the value is 0 to 7 and every value is covered.
	 * Despite the local variable's name, this is the network module state.
	 */
	public static void parse3GModuleStatus(Application application,
			int status,
			List<String> alarmString,
			List<String> statusString){
		// 10-12
		int diskStatus = (status >> 10) & 0x07;
		// States 1 and 2 produce the same poor-network text. Each state adds exactly one entry.
		if (diskStatus == 0) {
			alarmString.add(application.getString(R.string.netSimNoExist));
		} else if (diskStatus == 1) {
			alarmString.add(application.getString(R.string.netPoor));
		} else if (diskStatus == 2) {
			alarmString.add(application.getString(R.string.netPoor));
		} else if (diskStatus == 3) {
			alarmString.add(application.getString(R.string.netNormal));
		} else if (diskStatus == 4) {
			alarmString.add(application.getString(R.string.netGood));
		} else if (diskStatus == 5) {
			alarmString.add(application.getString(R.string.netExcellent));
		} else if (diskStatus == 6) {
			// Only state 6 writes to the second list. With the argument order used by both
			// callers, that list is their alarm list, while the other states land in status text.
			statusString.add(application.getString(R.string.netNoExist));
		} else if (diskStatus == 7) {
			alarmString.add(application.getString(R.string.netClose));
		}
	}

	// 解析围栏报警状态
	public static void parseMapFenceStatus(Application application, int status, List<String> statusString) {

		// Bits 0 to 7 each add one fence text to the single list given, with no alarm routing. Bit
		// 0 is fence-in and bit 7 is fence-out-stop.
		if (((status >> 0) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_in));

		}

		if (((status >> 1) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_out));

		}

		if (((status >> 2) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_in_overspeed));

		}

		if (((status >> 3) & 0x00000001) > 0) {
			statusString.add(application.getString(R.string.alarm_fence_out_overspeed));

		}

		if (((status >> 4) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_in_lowspeed));

		}

		if (((status >> 5) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_out_lowspeed));

		}

		if (((status >> 6) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_in_stop));

		}

		if (((status >> 7) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.alarm_fence_out_stop));
		}

	}

	/**
	 * Tests status2 bits 25 to 30, written as 24 plus an offset, and maps them to CMS codes 300 to
	 * 305 in that order.
	 */
	public static void parseStatus2PlatformFenceAlarm(Application application, int status, List<String> statusString,List<String> alarmString) {
		if (((status >> (24 + 1)) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_AREA_OVERSPEED,statusString,alarmString, 
					application.getString(R.string.status2PlatformFenceOverspeed));
		}

		if (((status >> (24 + 2)) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_AREA_LOWSPEED,statusString,alarmString, 
					application.getString(R.string.status2PlatformFenceLowspeed));
		}

		if (((status >> (24 + 3)) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_AREA_INOUT,statusString,alarmString, 
					application.getString(R.string.status2PlatformGoinFence));
		}

		if (((status >> (24 + 4)) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_LINE_INOUT,statusString,alarmString, 
					application.getString(R.string.status2LineOffset));
		}

		if (((status >> (24 + 5)) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_OVERSPEED,statusString,alarmString, 
					application.getString(R.string.status2PlatformperiodOverspeed));
		}

		if (((status >> (24 + 6)) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_LOWSPEED,statusString,alarmString, 
					application.getString(R.string.status2PlatformperiodLowspeed));
		}
	}

	/**
	 * Bit 9 takes precedence over bit 8. Each of the two if/else pairs adds at most one text, and
	 * both texts go to the single list supplied.
	 */
	public static void parseFlowStatus(Application application, int alarmQ1, List<String> alarmString) {

		int flowDay = (alarmQ1 >> 9) & 0x0001;
		int flowDayRemind = (alarmQ1 >> 8) & 0x0001;

		if (flowDay > 0)
			alarmString.add(application.getString(R.string.alarm_flow_day_over));
		else if (flowDayRemind > 0)
			alarmString.add(application.getString(R.string.alarm_flow_day_remind));

		if (flowDay > 0)
			alarmString.add(application.getString(R.string.alarm_flow_month_over));
		else if (flowDayRemind > 0)
			alarmString.add(application.getString(R.string.alarm_flow_month_remind));
	}

	/**
	 * Video loss and video shelter are bits 0 and 1. When set, each is routed through
	 * insertAlarmStatus; when clear, its text is added to the first list argument. Bits 2 to 5 add
	 * text only when set, to the second list.
	 */
	public static void parseVidioStandardStatus(Application application,
			int v1,
			List<String> alarmString,
			List<String> statusString) {

		int vidioLost = (v1 >> 0) & 0x0001;
		int vidioShelter = (v1 >> 1) & 0x0001;
		int vidioStorage = (v1 >> 2) & 0x0001;
		int vidioOtherError = (v1 >> 3) & 0x0001;
		int vidioDrive = (v1 >> 4) & 0x0001;
		int vidioAlarmRecord = (v1 >> 5) & 0x0001;

		if (vidioLost > 0)
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_VIDEO_LOST, alarmString, statusString,
					application.getString(R.string.status2VidioLost));
		else
			alarmString.add(application.getString(R.string.status2VidioLost));

		if (vidioShelter > 0)
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_VIDEO_MASK, alarmString, statusString,
					application.getString(R.string.status2VidioShelter));
		else
			alarmString.add(application.getString(R.string.status2VidioShelter));
		if (vidioStorage > 0)
			statusString.add(application.getString(R.string.status2StorageFault));
		if (vidioOtherError > 0)
			statusString.add(application.getString(R.string.status2OtherDevFault));
		if (vidioDrive > 0)
			statusString.add(application.getString(R.string.status2AbnormalDrivingBehavior));
		if (vidioAlarmRecord > 0)
			statusString.add(application.getString(R.string.status2AlarmRecordStorage));
	}

	// status3

	public static void parseGpsPositionType(Application application,
			int status,
			List<String> alarmString,
			List<String> statusString) {
		// A 2-bit field at bits 28 and 29: 0 means GPS, 1 base station and 2 WiFi. A value of 3
		// adds nothing.
		int pt = (status >> 28) & 0x0003;
		if (pt == 0)
			alarmString.add(application.getString(R.string.status3GPSPosition));
		else if (pt == 1)
			alarmString.add(application.getString(R.string.status3BaseStationPosition));
		else if (pt == 2)
			alarmString.add(application.getString(R.string.status3WIFIPosition));
	}
	/**
	 * Reads a 3-bit field at bits 0 to 2. Only the value 2 adds the Baidu-coordinate text.
	 */
	public static void parsePositionType(Application application,
			int status,
			List<String> alarmString,
			List<String> statusString) {
		int pt = (status >> 0) & 0x0007;
		if (pt == 2)
			alarmString.add(application.getString(R.string.status4PositionBaiduCoordinate));
		
	}
	/**
	 * Bit i of videoLost stands for channel i+1. For example, videoLost 0b101 with channelCount 4
	 * adds the channel 1 and channel 3 texts. Channels beyond 8 have no case and add nothing.
	 */
	public static void parseChannelVideoLossStatus(Application application,
			int videoLost,
			List<String> alarmString,
			List<String> statusString,
			int channelCount) {
		for (int i = 0; i < channelCount; i++) {
			if (((videoLost >> i) & 0x01) > 0) {
				switch (i) {
				case 0:
					statusString.add(application.getString(R.string.status3Channel1VideoLossStatus));
					break;
				case 1:
					statusString.add(application.getString(R.string.status3Channel2VideoLossStatus));
					break;
				case 2:
					statusString.add(application.getString(R.string.status3Channel3VideoLossStatus));
					break;
				case 3:
					statusString.add(application.getString(R.string.status3Channel4VideoLossStatus));
					break;
				case 4:
					statusString.add(application.getString(R.string.status3Channel5VideoLossStatus));
					break;
				case 5:
					statusString.add(application.getString(R.string.status3Channel6VideoLossStatus));
					break;
				case 6:
					statusString.add(application.getString(R.string.status3Channel7VideoLossStatus));
					break;
				case 7:
					statusString.add(application.getString(R.string.status3Channel8VideoLossStatus));
					break;

				}

			}
		}

	}

	/**
	 * Uses the same scheme as video loss, shifted by 8. Bit 8+i stands for channel i+1, so record
	 * 0x300 marks channels 1 and 2.
	 */
	public static void parseChannelRecordStatus(Application application,
			int record,
			List<String> alarmString,
			List<String> statusString,
			int channelCount) {
		for (int i = 0; i < channelCount; i++) {
			if (((record >> (i + 8)) & 0x01) > 0) {
				switch (i) {
				case 0:
					alarmString.add(application.getString(R.string.status3Channel1RecordStatus));
					break;
				case 1:
					alarmString.add(application.getString(R.string.status3Channel2RecordStatus));
					break;
				case 2:
					alarmString.add(application.getString(R.string.status3Channel3RecordStatus));
					break;
				case 3:
					alarmString.add(application.getString(R.string.status3Channel4RecordStatus));
					break;
				case 4:
					alarmString.add(application.getString(R.string.status3Channel5RecordStatus));
					break;
				case 5:
					alarmString.add(application.getString(R.string.status3Channel6RecordStatus));
					break;
				case 6:
					alarmString.add(application.getString(R.string.status3Channel7RecordStatus));
					break;
				case 7:
					alarmString.add(application.getString(R.string.status3Channel8RecordStatus));
					break;

				}
			}
		}

	}

	/**
	 * Bits 16 to 19 of status map to inputs IO9 to IO12, codes 41 to 44, through
	 * insertAlarmStatus.
	 */
	public static void parseIOInput9to16Statues(Application application,
			int status,
			List<String> alarmString,
			List<String> statusString) {

		if (((status >> 16) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_9, alarmString, statusString,
					application.getString(R.string.status3IO9Alarm));
		}

		if (((status >> 17) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_10, alarmString, statusString,
					application.getString(R.string.status3IO10Alarm));
		}

		if (((status >> 18) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_11, alarmString, statusString,
					application.getString(R.string.status3IO11Alarm));
		}

		if (((status >> 19) & 0x00000001) > 0) {
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_IO_12, alarmString, statusString,
					application.getString(R.string.status3IO12Alarm));
		}
	}

	/**
	 * Bits 24 to 27 each add output text to the first list argument, without checkAlarmShield.
	 */
	public static void parseIOOutput1to4Statues(Application application,
			int status,
			List<String> alarmString,
			List<String> statusString) {

		if (((status >> 24) & 0x00000001) > 0) {
			alarmString.add(application.getString(R.string.status3IO1OutAlarm));
		}

		if (((status >> 25) & 0x00000001) > 0) {
			alarmString.add(application.getString(R.string.status3IO1OutAlarm));
		}

		if (((status >> 26) & 0x00000001) > 0) {
			alarmString.add(application.getString(R.string.status3IO1OutAlarm));
		}

		if (((status >> 27) & 0x00000001) > 0) {
			alarmString.add(application.getString(R.string.status3IO1OutAlarm));
		}
	}

	/**
	 * Tests status4 bits 3 to 31 in order, mostly through insertAlarmStatus with one fixed code
	 * per bit. Bits 19, 30 and 31 add text directly to the second list argument, which
	 * parseStatusInfo supplies as its alarm list.
	 */
	public static void parseStatus4AlarmType(Application application,
			int status,
			List<String> alarmString,
			List<String> statusString) {


		if (((status >> 3) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_URGENCY_BUTTON,alarmString,statusString,
					application.getString(R.string.status4AlarmUrgent));
		}

		if (((status >> 4) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_AREA_OVERSPEED,alarmString,statusString,
					application.getString(R.string.status4FenceOverSpeed));
		}

		if (((status >> 5) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_FATIGUE,alarmString,statusString,
					application.getString(R.string.status4TiredDriving));
		}
		
		if (((status >> 6) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_WARNING,alarmString,statusString,
					application.getString(R.string.status4AlarmEarlyWarning));
		}

		if (((status >> 7) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_GNSS_MOD_ERR,alarmString,statusString,
					application.getString(R.string.status4GNSSModuleFailure));
		}

		if (((status >> 8) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_GNSS_WIRE_MISS,alarmString,statusString,
					application.getString(R.string.status4GNSSAntennaCut));
		}

		if (((status >> 9) & 0x00000001) > 0) {
			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_GNSS_WIRE_SHORTAGE,alarmString,statusString,
					application.getString(R.string.status4GNSSAntennaShortCircuit));
		}

		if (((status >> 10) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_LCD_ERR,alarmString,statusString,
					application.getString(R.string.status4TerminalLCDFailure));

		}

		if (((status >> 11) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_TTS_MOD_ERR,alarmString,statusString,
					application.getString(R.string.status4TTSFailure));

		}

		if (((status >> 12) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CAMERA__ERR,alarmString,statusString,
					application.getString(R.string.status4CameraFailure));

		}

		if (((status >> 13) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_DIRVE_TIMEOUT,alarmString,statusString,
					application.getString(R.string.status4TheDayDrivingOvertime));

		}

		if (((status >> 14) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_PARK_TOO_LONG,alarmString,statusString,
					application.getString(R.string.status4OvertimeParking));

		}

		if (((status >> 15) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_AREA_INOUT,alarmString,statusString,
					application.getString(R.string.status4GoinFence));

		}

		if (((status >> 16) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_LINE_INOUT,alarmString,statusString,
					application.getString(R.string.status4GoinLoad));

		}

		if (((status >> 17) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_LINE_DRIVE_TIME,alarmString,statusString,
					application.getString(R.string.status4TheLoadInsufficientOrLong));

		}

		if (((status >> 18) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_LINE_DEVIATE,alarmString,statusString,
					application.getString(R.string.status4AlarmRouteDeviation));

		}

		// Bit 19 has no alarm code and is added directly.
		if (((status >> 19) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.status4VehicleVSSFailure));

		}

		if (((status >> 20) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_OIL_ABNORMAL,alarmString,statusString,
					application.getString(R.string.status4VehicleAbnormalOil));

		}

		if (((status >> 21) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_STOLEN,alarmString,statusString,
					application.getString(R.string.status4VehicleStolen));

		}

		if (((status >> 22) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_FIRE_LOWLESS,alarmString,statusString,
					application.getString(R.string.status4IllegalIgnitionOfVehicles));

		}

		if (((status >> 23) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_MOVE_LAWLESS,alarmString,statusString,
					application.getString(R.string.status4IllegalDisplacementOfVehicles));

		}

		if (((status >> 24) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_SHAKE,alarmString,statusString,
					application.getString(R.string.status4CollisionRolloverAlarm));

		}

		if (((status >> 25) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_PARK_TOO_LONG,alarmString,statusString,
					application.getString(R.string.status4PlatformOvertimeParking));

		}

		if (((status >> 26) & 0x00000001) > 0) {

			
			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_AREA_POINT,alarmString,statusString,
					application.getString(R.string.status4KeyPointNotReachedAlarm));

		}

		if (((status >> 27) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_LINE_OVERSPEED,alarmString,statusString,
					application.getString(R.string.status4LineSpeedAlarm));

		}

		if (((status >> 28) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_LINE_LOWSPEED,alarmString,statusString,
					application.getString(R.string.status4LineLowSpeedAlarm));

		}

		if (((status >> 29) & 0x00000001) > 0) {

			insertAlarmStatus((GDispatchApp)application,GPS_ALARM_TYPE_CMS_ROAD_LVL_OVERSPEED,alarmString,statusString,
					application.getString(R.string.status4RoadSpeedAlarm));

		}

		// Bits 30 and 31 add their text without checkAlarmShield, through the same direct path as
		// bit 19.
		if (((status >> 30) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.status4PlatformOutFenceAlarm));
		}

		if (((status >> 31) & 0x00000001) > 0) {

			statusString.add(application.getString(R.string.status4PlatformKeyPointsDoNotLeaveAlarm));
		}

	}

	/**
	 * Picks a map icon. devType 3 returns 0. People mode returns the status code (0 online, 1
	 * offline, 2 no GPS, 3 alarm, 9 or 10 stopped). Otherwise it returns a drawable id from the
	 * table for the login type or deviceType, indexed by state row and direction column.
	 */
	public static Integer parseStatusImage(Application application, VehicleInfo device,DeviceStatusInfo devStatus, Integer deviceType,
			boolean isLandIconMode, boolean isPeopleMode) {
		Integer ret = 0;

		if (device.getDevType() == 3)
			return 0;

		// A null deviceType falls back to table 1, which is also the table used for unknown types
		// below.
		if (deviceType == null)
			deviceType = 1;
		// 人员模式下返回的状态码
		int statusCode = 0;
		// Column 2 is the default whenever land-icon mode is off or there is no status.
		Integer direction = 2;
		int loginType = 0;

		// 图标所在行：0在线 1离线 2报警 3无GPS 4ACC开停车 5ACC关停车
		Integer iconState = 1;

		// Without any status, the device is shown as offline (row 1, code 1).
		if (devStatus == null) {
			statusCode = 1;
			iconState = 1;
		} else {

			// Only slots 0 and 4 of this parse drive the choice below. The online check reads
			// devStatus directly.
			String[] status = GpsUtil.paraseStatusInfoPeopleEx(application, devStatus,device);
			// 在线
			if ((devStatus.getOnline() != null) && (devStatus.getOnline() > 0)) {
				// GPS无效优先级最大
				if (status[4].length() > 0) {
					// The order of these checks sets priority among online states: invalid GPS
					// first (row 3), then any alarm text (row 2), then the stopped and online
					// rows.
					iconState = 3;
					statusCode = 2;
				} else if (status[0].length() > 0) {
					iconState = 2;
					statusCode = 3;
				} else {

					boolean is_acc_open = status[2].equals("1");
					boolean is_stop = status[3].equals("1");

					if (is_stop) {

						if (is_acc_open) {
							iconState = 4;
							statusCode = 9;
						} else {
							iconState = 5;
							statusCode = 10;
						}

					} else {
						iconState = 0;
						statusCode = 0;
					}
				}
			} else {
				statusCode = 1;
				iconState = 1;
			}

			// Heading comes from getDirection, so the column is always 0 to 7, matching the
			// eight-column tables.
			if (isLandIconMode) {

				direction = GpsUtil.getDirection(devStatus.getHuangXiang());
			}
		}

		// People mode returns the status code computed above, not a drawable id.
		ret = statusCode;
		if (!isPeopleMode) {
			if (device.getDevType() == 5) {
				// These four-row tables have no stopped rows, so iconState 4 and 5 fall back to
				// row 1 (offline).
				if (iconState > 3)
					iconState = 1;
				if (devStatus != null)
					loginType = devStatus.getLoginType();

				// Login types 1 to 4 map to tables 14, 15, 11 and 13. Any other value, including 0
				// when devStatus is null, uses table 14.
				if (loginType == 1)
					ret = dev_14_image[iconState][0];
				else if (loginType == 2)
					ret = dev_15_image[iconState][0];
				else if (loginType == 3)
					ret = dev_11_image[iconState][0];
				else if (loginType == 4)
					ret = dev_13_image[iconState][0];
				else
					ret = dev_14_image[iconState][0];

			} else {
				// For example, deviceType 2, online, valid GPS, no alarm and heading 90 in
				// land-icon mode give dev_2_image[0][2].
				if (deviceType == 1) {
					ret = dev_1_image[iconState][direction];
				} else if (deviceType == 2) {
					ret = dev_2_image[iconState][direction];
				} else if (deviceType == 3) {
					ret = dev_3_image[iconState][direction];
				} else if (deviceType == 4) {
					ret = dev_4_image[iconState][direction];
				} else if (deviceType == 5) {
					ret = dev_5_image[iconState][direction];
				} else if (deviceType == 6) {
					ret = dev_6_image[iconState][direction];
				} else if (deviceType == 7) {
					ret = dev_7_image[iconState][direction];
				} else if (deviceType == 8) {
					ret = dev_8_image[iconState][direction];
				} else if (deviceType == 9) {
					ret = dev_9_image[iconState][direction];
				} else if (deviceType == 10) {
					ret = dev_10_image[iconState][direction];
				} else if (deviceType == 30) {
					ret = dev_30_image[iconState][direction];
				} else if (deviceType == 31) {
					ret = dev_31_image[iconState][direction];
				} else if (deviceType == 32) {
					ret = dev_32_image[iconState][direction];
				} else if (deviceType == 33) {
					ret = dev_33_image[iconState][direction];
				} else {
					ret = dev_1_image[iconState][direction];
				}
			}
		}

		return ret;

	}

	/**
	 * Uses the vehicle's own status as devStatus. If v.getStatus() is null, the icon falls back to
	 * the offline row.
	 */
	public static Integer parseStatusImage(Application application, VehicleInfo v,  Integer deviceType,
			boolean isLandIconMode, boolean isPeopleMode) {
		return parseStatusImage(application ,v,v.getStatus() , deviceType,isLandIconMode,isPeopleMode);

	}
	
	
	/**
	 * Routes one alarm text. When checkAlarmShield(alarmType) is true, the text goes to the first
	 * list; otherwise it goes to the second. Callers decide which of their lists is first, so the
	 * argument order at each call site sets the outcome.
	 */
	public static void insertAlarmStatus(GDispatchApp app,int alarmType,List<String> alarmString,List<String> statusString,String info){
		
		boolean isAlarmMask=app.checkAlarmShield(alarmType);
		
		if(isAlarmMask)
			alarmString.add(info);
		else
			statusString.add(info);
		
	}

	/**
	 * State 0 gives the no-exist text, state 2 the power-related text, and any other state the
	 * normal text, each prefixed with the disk label. The status argument is unboxed, so it must
	 * not be null.
	 */
	public static String getDiskStatus(Application application,Integer status, String disk, boolean isLongString) {
		String diskString = "";

		if (status == 0) {
			if (isLongString)
				diskString = disk + application.getString(R.string.diskNoExist);
			else
				diskString = disk + application.getString(R.string.diskNoExist);
		}

		else if (status == 2) {
			if (isLongString)
				diskString = disk + application.getString(R.string.diskNoElecEx);
			else
				diskString = disk + application.getString(R.string.diskNoElecEx);
		} else
			diskString = disk + application.getString(R.string.diskNormal);

		return diskString;
	}

	/**
	 * A true argument gives "M"; false gives "KM".
	 */
	static public String getDistanceUnit(boolean isMile) {
		if (isMile)
			return "M";
		else
			return "KM";
	}

	/**
	 * Returns the input unchanged, null included.
	 */
	static public Integer getDistanceValue(Integer licheng) {
		return licheng;
	}

}
