/*
 * Runs licence-plate recognition through the native engine in ReconService and exposes it to bound
 * clients via MyBinder. onCreate copies model files on first run, authorises, then creates and
 * initialises one engine handle kept in creatPoint. doRecog reuses that handle for each frame and
 * onDestroy releases it, so recognition only works between those two callbacks. Each call rotates
 * a YUV420sp frame as requested, sends it with the search rectangle to IceVlprProcess, and
 * flattens the engine's results into a fixed 14-slot string array.
 */
package com.ice.iceplate;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ice.entity.IceRects;
import com.ice.entity.IceVlprInitParas;
import com.ice.entity.IceVlprOutputs;
import com.ice.entity.IceVlprProcParas;
import com.ice.entity.IceVlprRults;
import com.ice.entity.IceYUV422pImages;
import com.ice.entity.PlateRecognitionParameter;
import com.ice.util_jar.OperateFile;
import com.ice.util_jar.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecogService extends Service {
	public MyBinder myBinder = new MyBinder();

	// 识别对象
	private IceVlprInitParas initPara; // 识别配置参数
	/**
	 * These three objects are rebuilt on every doRecog call, so they only hold the last frame's
	 * settings.
	 */
	private IceVlprProcParas procPara; // 算法处理参数
	private IceYUV422pImages imageData; // 待识别图像数据
	private IceRects stRecRect; // 识别区域
	/**
	 * Native engine handle from IceVlprCreat. It is passed to every later engine call and to
	 * IceVlprRelease.
	 */
	private long creatPoint; // 车牌识别句柄

	// 初始化获得的值
	private int iInitPlateIDSDK = -1;

	// 识别结果
	private IceVlprOutputs output = new IceVlprOutputs();

	public class MyBinder extends Binder {// 返回识别的一些状态
		/**
		 * Gives 0 after a successful init and -10003 when IceVlprInit returns 0; otherwise it
		 * holds whatever value was last assigned during onCreate.
		 */
		public int getInitPlateIDSDK() {
			return iInitPlateIDSDK;
		}

		public String[] doRecogDetail(PlateRecognitionParameter prp) {
			return doRecog(prp);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 每次安装程序第一次开启时,向sd卡上写入model0.txt ~model8.txt
		// 检测写入是否成功,如果写入失败,则iInitPlateIDSDK赋值为-10004, iInitPlateIDSDK的初始值为-1
		int count = Util.isFirst(this);
		// A return of 1 from isFirst gates the copy of model0.txt to model8.txt. A failed copy
		// sets -10004, but the loop still moves on to the next file.
		if (count == 1) {
			for (int k = 0; k <= 8; k++) {
				String FileName = "model" + k + ".txt";
				try {
					OperateFile.copyFileToSD(this, FileName, FileName);
				} catch (IOException e) {
					e.printStackTrace();
					iInitPlateIDSDK = -10004;
				}
			}
		}

		// Authorisation overwrites any earlier status, and initVLPR's result then decides the
		// final value: 1 maps to 0 and 0 maps to -10003.
		iInitPlateIDSDK = ReconService.IceVlprAuth(null, getApplicationContext());// 激活程序
		// 初始化参数
		int initVlpr = initVLPR();
		// 判断是否初始化成功
		if (initVlpr == 0) {
			iInitPlateIDSDK = -10003;
		} else if (initVlpr == 1) {
			iInitPlateIDSDK = 0;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the handle created in onCreate, so no doRecog call may follow.
		ReconService.IceAutoRelease();
		ReconService.IceVlprRelease(creatPoint);
	}

	private int initVLPR() {
		int iReturn = 0;
		initPara = new IceVlprInitParas();
		// Sets the plate confidence threshold handed to IceVlprInit.
		initPara.setS32PlateConfidThrld(10);

		long tempPoint = 0;
		// 创建对象
		tempPoint = ReconService.IceVlprCreat();
		// A zero handle means creation failed. creatPoint then keeps its previous value (0 on a
		// fresh service), and IceVlprInit is still called with it.
		if (tempPoint == 0) {
			iInitPlateIDSDK = -10002;
		} else {
			// 新创建的对象有效
			this.creatPoint = tempPoint;
		}
		// 初始化参数
		iReturn = ReconService.IceVlprInit(creatPoint, initPara);
		return iReturn;
	}

	public String[] doRecog(PlateRecognitionParameter prp) {
		byte[] datas = prp.picByte;
		int width = prp.width;
		int height = prp.height;
		int rotate = prp.plateIDCfg.bRotate;
		int left = prp.plateIDCfg.left;
		int right = prp.plateIDCfg.right;
		int top = prp.plateIDCfg.top;
		int bottom = prp.plateIDCfg.bottom;

		// 识别结果
		String[] fieldresult = new String[14];
		// Slots 0 to 9 are filled below: plate number, plate colour name, colour code, plate type,
		// confidence, left, top, right, bottom and vehicle colour name. Slots 10 to 13 are always
		// left empty, and all 14 stay empty when no plate is found.
		for (int i = 0; i <= 13; i++) {
			fieldresult[i] = "";
		}
		// 处理图像
		imageData = new IceYUV422pImages();
		procPara = new IceVlprProcParas();
		stRecRect = new IceRects();

		// Sets the plate width bounds given to the engine.
		procPara.setS32MaxPlateWidth(300);
		procPara.setS32MinPlateWidth(60);
		stRecRect.setS16Left(left);
		stRecRect.setS16Right(right);
		stRecRect.setS16Top(top);
		stRecRect.setS16Bottom(bottom);
		procPara.setStRecRect(stRecRect);
		byte[] RotateData = null;
		/**
		 * 参数rotate 的值为0,1,2,3,具体如下： 0: 图像不旋转1: 将图像向右旋转90°2：将图像向右旋转180°3:
		 * 将图像向右旋转270°（即向左旋转90°）
		 */
		if (rotate == 1) {// 向右旋转90°，旋转后宽高需要交换
			// For 90 and 270 the output is srcHeight wide and srcWidth tall, which is why width
			// and height are swapped in imageData; e.g. a 640x480 frame becomes 480 wide and 640
			// high.
			if (datas != null) {
				RotateData = yuv420spRotate90(datas, width, height);
				imageData.setS32Height(prp.width);
				imageData.setS32Width(prp.height);
			}
		} else if (rotate == 2) {// 旋转180°
			RotateData = YUV420spRotate180(datas, width, height);
			imageData.setS32Height(prp.height);
			imageData.setS32Width(prp.width);
		} else if (rotate == 3) {// 向右旋转270°，旋转后宽高需要交换
			RotateData = YUV420spRotate270(datas, width, height);
			imageData.setS32Height(prp.width);
			imageData.setS32Width(prp.height);
		} else {
			// Any rotate value other than 1, 2 or 3 passes the frame through unchanged.
			RotateData = prp.picByte;
			imageData.setS32Height(prp.height);
			imageData.setS32Width(prp.width);
		}

		imageData.setPu8YData(RotateData);
		System.out.println(prp.picByte.toString());
		// Only a return of 1 is read as success; any other code leaves the result array empty.
		int iReturn = ReconService.IceVlprProcess(creatPoint, imageData,
				procPara);

		// 识别完成，返回识别结果
		if (iReturn == 1) {
			IceVlprRults rults = ReconService.IceVlprGetResult(creatPoint);
			// The Util.setRecogTime call below runs once per frame that has at least one plate,
			// not once per plate.
			int iNumOutput = rults.getS32NumOutput();

			// 识别出车牌
			if (iNumOutput > 0) {
				// 识别成功一次，记录识别时间
				Util.setRecogTime(getApplicationContext());

				// A single plate fills each slot with its plain value. Several plates are joined
				// with ';' and no trailing separator, e.g. two plates give slot 0 as "A;B" and
				// slot 5 as "12;340".
				if (iNumOutput == 1) {
					output = rults.getAstOutput()[0];
					fieldresult[0] = output.getAs8PlateNum();
					int plateColor = output.getePlateColor();
					fieldresult[1] = plateColor2String(plateColor);
					fieldresult[2] = plateColor + "";
					fieldresult[3] = output.getePlateType() + "";
					fieldresult[4] = output.getFlConfidence() + "";
					fieldresult[5] = output.getStPlateRect().getS16Left() + "";
					fieldresult[6] = output.getStPlateRect().getS16Top() + "";
					fieldresult[7] = output.getStPlateRect().getS16Right() + "";
					fieldresult[8] = output.getStPlateRect().getS16Bottom()
							+ "";
					fieldresult[9] = vehicleColor2String(output
							.geteVehicleColor());

				} else {
					for (int i = 0; i <= iNumOutput - 1; i++) {
						// Every plate except the last gets a trailing ';', so N plates give N-1
						// separators per slot.
						if (i < iNumOutput - 1) {
							output = rults.getAstOutput()[i];
							fieldresult[0] = fieldresult[0]
									+ output.getAs8PlateNum() + ";";
							int plateColor = output.getePlateColor();
							fieldresult[1] = fieldresult[1]
									+ plateColor2String(plateColor) + ";";
							fieldresult[2] = fieldresult[2] + plateColor + ";";
							fieldresult[3] = fieldresult[3]
									+ output.getePlateType() + ";";
							fieldresult[4] = fieldresult[4]
									+ output.getFlConfidence() + ";";
							fieldresult[5] = fieldresult[5]
									+ output.getStPlateRect().getS16Left() + ";";
							fieldresult[6] = fieldresult[6]
									+ output.getStPlateRect().getS16Top() + ";";
							fieldresult[7] = fieldresult[7]
									+ output.getStPlateRect().getS16Right()
									+ ";";
							fieldresult[8] = fieldresult[8]
									+ output.getStPlateRect().getS16Bottom()
									+ ";";
							fieldresult[9] = fieldresult[9]
									+ vehicleColor2String(output
											.geteVehicleColor()) + ";";
						} else {
							output = rults.getAstOutput()[i];
							fieldresult[0] = fieldresult[0]
									+ output.getAs8PlateNum();
							int plateColor = output.getePlateColor();
							fieldresult[1] = fieldresult[1]
									+ plateColor2String(plateColor);
							fieldresult[2] = fieldresult[2] + plateColor;
							fieldresult[3] = fieldresult[3]
									+ output.getePlateType();
							fieldresult[4] = fieldresult[4]
									+ output.getFlConfidence();
							fieldresult[5] = fieldresult[5]
									+ output.getStPlateRect().getS16Left();
							fieldresult[6] = fieldresult[6]
									+ output.getStPlateRect().getS16Top();
							fieldresult[7] = fieldresult[7]
									+ output.getStPlateRect().getS16Right();
							fieldresult[8] = fieldresult[8]
									+ output.getStPlateRect().getS16Bottom();
							fieldresult[9] = fieldresult[9]
									+ vehicleColor2String(output
											.geteVehicleColor());
						}
					}
				}
			}
		}
		return fieldresult;
	}

	// 0: 未知 1: 蓝底白字2: 黄底黑字 3: 白底黑字 4: 黑底白字 5: 绿底白字 6: 绿底黑字 7: 黄绿底黑字
	private String plateColor2String(int plateColor) {
		// Maps codes 0 to 7 to the colour names listed above. Any other code returns null, which
		// becomes the text "null" when concatenated in doRecog.
		String ePlateColor = null;
		if (plateColor == 0) {
			ePlateColor = "未知";
		} else if (plateColor == 1) {
			ePlateColor = "蓝底白字";
		} else if (plateColor == 2) {
			ePlateColor = "黄底黑字";
		} else if (plateColor == 3) {
			ePlateColor = "白底黑字";
		} else if (plateColor == 4) {
			ePlateColor = "黑底白字";
		} else if (plateColor == 5) {
			ePlateColor = "绿底白字";
		} else if (plateColor == 6) {
			ePlateColor = "绿底黑字";
		} else if (plateColor == 7) {
			ePlateColor = "黄绿底黑字";
		}
		return ePlateColor;
	}

	// 0: 未知 1: 红色 2: 绿色3: 蓝色4: 黄色5: 白色 6: 灰色7: 黑色8: 紫色9: 棕色10: 粉色
	private String vehicleColor2String(int vehicleColor) {
		// Maps codes 0 to 10 to colour names; any other code returns null.
		String eVehicleColor = null;
		if (vehicleColor == 0) {
			eVehicleColor = "未知";
		} else if (vehicleColor == 1) {
			eVehicleColor = "红色";
		} else if (vehicleColor == 2) {
			eVehicleColor = "绿色";
		} else if (vehicleColor == 3) {
			eVehicleColor = "蓝色";
		} else if (vehicleColor == 4) {
			eVehicleColor = "黄色";
		} else if (vehicleColor == 5) {
			eVehicleColor = "白色";
		} else if (vehicleColor == 6) {
			eVehicleColor = "灰色";
		} else if (vehicleColor == 7) {
			eVehicleColor = "黑色";
		} else if (vehicleColor == 8) {
			eVehicleColor = "紫色";
		} else if (vehicleColor == 9) {
			eVehicleColor = "棕色";
		} else if (vehicleColor == 10) {
			eVehicleColor = "粉色";
		}
		return eVehicleColor;
	}

	// 将String转成Date类型
	@SuppressLint("SimpleDateFormat")
	private Date string2date(String time) {
		// Expects a yyyy-MM-dd date and fixes the time to the last second of that day. A parse
		// failure prints the stack trace and returns null.
		time = time + " 23:59:59";
		Date date = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = f.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将YUV420sp图像向右旋转90°
	 * 
	 * @param src
	 * @param srcWidth
	 * @param srcHeight
	 * @return 旋转后的图像数据
	 */
	private static byte[] yuv420spRotate90(byte[] src, int srcWidth,
			int srcHeight) {
		// YUV420sp holds a full-size Y plane followed by an interleaved chroma plane of half
		// height, hence width*height*3/2 bytes; e.g. a 4x2 frame needs 12.
		byte[] des = new byte[srcWidth * srcHeight * 3 / 2];

		int wh = srcWidth * srcHeight;
		int uhs = srcHeight / 2;
		// 旋转Y
		int k = 0;
		// Output rows are source columns read bottom to top, which rotates the image clockwise:
		// for a 4x2 frame the first output row is src[4], src[0].
		for (int i = 0; i < srcWidth; i++) {
			for (int j = srcHeight - 1; j >= 0; j--) {
				des[k] = src[j * srcWidth + i];
				k++;
			}
		}

		// 旋转UV
		for (int i = 0; i < srcWidth; i += 2) {
			// Chroma moves in two-byte pairs so each pair keeps its order. Each source pair column
			// becomes one output row of srcHeight/2 pairs, read bottom to top.
			for (int j = uhs - 1; j >= 0; j--) {
				des[k] = src[wh + i + j * srcWidth];
				des[k + 1] = src[wh + i + j * srcWidth + 1];
				k += 2;
			}
		}

		return des;

	}

	// 将YUV420sp图像旋转180°
	private static byte[] YUV420spRotate180(byte[] src, int srcWidth,
			int srcHeight) {

		byte[] des = new byte[srcWidth * srcHeight * 3 / 2];

		int wh = srcWidth * srcHeight;
		int uhs = srcHeight >> 1;
		// 旋转Y
		int k = 0;

		// Reading rows and columns in reverse in one pass rotates by 180 degrees. Output size
		// equals input size, so width and height are not swapped.
		for (int j = srcHeight - 1; j >= 0; j--) {
			for (int i = srcWidth - 1; i >= 0; i--) {
				des[k] = src[j * srcWidth + i];
				k++;
			}
		}

		// 旋转UV
		for (int j = uhs - 1; j >= 0; j--) {
			// Steps backwards by pairs but copies i-1 before i, so both bytes of each chroma pair
			// stay in their original order.
			for (int i = srcWidth - 1; i > 0; i = i - 2) {
				des[k] = src[wh + j * srcWidth + i - 1];
				des[k + 1] = src[wh + j * srcWidth + i];
				k += 2;
			}
		}
		return des;

	}

	// 将YUV420sp图像向右旋转270°
	private static byte[] YUV420spRotate270(byte[] src, int srcWidth,
			int srcHeight) {
		byte[] des = new byte[srcWidth * srcHeight * 3 / 2];

		int wh = srcWidth * srcHeight;
		int uhs = srcHeight >> 1;
		// 旋转Y
		int k = 0;
		// Source columns taken right to left, each read top to bottom, give the counterclockwise
		// turn: for a 4x2 frame the first output row is src[3], src[7].
		for (int i = srcWidth - 1; i >= 0; i--) {
			for (int j = 0; j < srcHeight; j++) {
				des[k] = src[j * srcWidth + i];
				k++;
			}
		}

		// 旋转UV
		for (int i = srcWidth - 1; i > 0; i = i - 2) {
			// Chroma pair columns are taken from the right edge and their rows top to bottom,
			// keeping the byte order within each pair.
			for (int j = 0; j < uhs; j++) {
				des[k] = src[wh + j * srcWidth + i - 1];
				des[k + 1] = src[wh + j * srcWidth + i];
				k += 2;
			}
		}
		return des;
	}

}
