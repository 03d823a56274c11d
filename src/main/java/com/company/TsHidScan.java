/*
 * Drives a USB HID barcode scanner module: the public ts_scan_* methods build command payloads,
 * and a receive parser handles the replies, decoded scans and heartbeats that come back. Outgoing
 * commands are queued in SendArray, then framed, checksummed and split into HID reports by a
 * SendThread. hidDataReceived unpacks incoming reports into RecvArray, and a ReadThread
 * reassembles and dispatches the frames. A caller waits for its reply by setting s_eWaitReplyCmd
 * and polling until the read thread clears it; the reply bytes pass through s_ucRxCmdData.
 * ts_scan_init must run before any command method, because it creates both threads, the
 * product-info holder and the HID services.
 */
package com.company;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesSpecification;
import org.hid4java.event.HidServicesEvent;
import org.hid4java.jna.HidApi;

/**
 * hidDeviceAttached, hidDeviceDetached and hidDataReceived are overridden from BaseExample.
 * hid_init registers this instance with the HID services, so the services invoke these methods
 * when devices come and go and when reports arrive.
 */
public class TsHidScan extends BaseExample
{
    /**
     * Returned unchanged by ts_scan_get_version.
     */
    private final  String SM_SCAN_VERSION = "1.4.4";	//模块版本
    private final  boolean TSdebuf       = false;			//打印调试开关
    /**
     * In the shown code, ts_debuf is read and written only through _hd_ts_get_printf and
     * _hd_ts_set_printf.
     */
    private        boolean ts_debuf       = false;			//打印调试开关

    //产品ID类型（VID-PID）
    private final  int    SCAN_PRODUCT_TYPE = 0;	//连接模块产品id类型
    /**
     * A device is taken as the scanner only when its vendor ID equals gVID, its product ID equals
     * gPID and its interface number is 1. All three attach and detach paths apply this same test.
     */
    private final  int    gVID             = 0xaf99;	//设备上的VID
    private final  int    gPID             = 0x8004;	//设备上的PID

    /**
     * Caller-facing trigger mode numbers 0 to 6. ts_scan_set_trigger_mode rejects values at or
     * above DB_TRIGGER_M_MAX and translates the rest to device codes with
     * _hd_ts_trigger_mode_db_to_se955. The constants are private, so code outside TsHidScan cannot
     * name them and must pass the raw values.
     */
    public static class DB_TRIGGER_MODE_E
    {
        private static final byte DB_TRIGGER_M_LEVEL			= 0x00;	// 电平    模式
        private static final byte DB_TRIGGER_M_PULSE			= 0x01;	// 脉冲    模式
        private static final byte DB_TRIGGER_M_CONTINUOUS	    = 0x02;	// 连续    模式
        private static final byte DB_TRIGGER_M_AUTOSENS	    	= 0x03;	// 微动感应 模式
        private static final byte DB_TRIGGER_M_HOST			    = 0x04;	// Host 模式
        private static final byte DB_TRIGGER_M_KEY_CONTINUOUS 	= 0x05;	// 按键连续 模式
        private static final byte DB_TRIGGER_M_KEY_AUTOSENS 	= 0x06;	// 按键微动感应模式
        private static final byte DB_TRIGGER_M_MAX			    = 0x07;
    }

    /**
     * Values for ts_scan_set_comm_mode. Each is sent unchanged as the last parameter byte, and
     * anything at or above DB_COMM_M_MAX (15) is rejected before sending.
     */
    public static class DB_COMM_MODE_E
    {
        private static final byte DB_COMM_M_UART				= 0;	//UART
        private static final byte DB_COMM_M_USB_KBW			= 1;	//USB_KBW
        private static final byte DB_COMM_M_USB_VCOM			= 2;	//USB_VCOM
        private static final byte DB_COMM_M_AUTO_UK			= 3;	//AUTO_UK
        private static final byte DB_COMM_M_AUTO_UV			= 4;	//AUTO_UV
        private static final byte DB_COMM_M_WG				= 5;	//WEIGAND
        private static final byte DB_COMM_M_RS485		 	    = 6;	//RS485
        private static final byte DB_COMM_M_AUTO_UW			= 7;	//AUTO_UW
        private static final byte DB_COMM_M_AUTO_UR			= 8;	//AUTO_UR
        private static final byte DB_COMM_M_PS2_KBW			= 9;    //PS2
        private static final byte DB_COMM_M_TTDATA			= 10;   //TTL
        private static final byte DB_COMM_M_AUTO_UT			= 11;   //AUTO_UT
        private static final byte DB_COMM_M_AUTO_TW			= 12;   //AUTO_TW
        private static final byte DB_COMM_M_AUTO_TR			= 13;   //AUTO_TR
        private static final byte DB_COMM_M_HID_POS			= 14;   //HID
        private static final byte DB_COMM_M_MAX				= 15;
    }

    /**
     * Values for ts_scan_set_light_mode. They are checked against DB_LED_S_MAX (3) and sent
     * unchanged.
     */
    public static class DB_LED_STATE_E
    {
        private static final byte DB_LED_S_NORMAL			=	0;  //正常模式 (默认模式)
        private static final byte DB_LED_S_ALWAYS_OFF		=	1;	//常灭模式
        private static final byte DB_LED_S_ALWAYS_ON		=	2;	//常亮模式
        private static final byte DB_LED_S_MAX				=	3;
    }

    /**
     * Beep type numbers 0 to 12, with MP_BEEP_T_MAX as the bound. ts_scan_beep_play does not take
     * these values; it only tells zero from non-zero.
     */
    public static class MP_BEEP_TYPE_E
    {
        private static final byte MP_BEEP_T_DEFAULT_PARAM    = 0;					//默认参数
        private static final byte MP_BEEP_T_SETUP_FAIL       = 1; 	    //参数设置失败提示音
        private static final byte MP_BEEP_T_MULTI_SETUP      = 2;	//多参数设置-msetup
        private static final byte MP_BEEP_T_DECODE_SUCC      = 3;	//解码成功提示音
        private static final byte MP_BEEP_T_ACC_FAIL         = 4; 	//权限设置失败
        private static final byte MP_BEEP_T_FACTORY_PARAM    = 5; 	//出厂参数参数
        private static final byte MP_BEEP_T_CUSTOMER_USE_0   = 6; 	//客户使用(0)
        private static final byte MP_BEEP_T_CUSTOMER_USE_1   = 7; 	//客户使用(1)
        private static final byte MP_BEEP_T_START_UP         = 8; 	//模块启动提示音
        private static final byte MP_BEEP_T_SETUP_SUCC       = 9; 	//参数设置成功提示音
        private static final byte MP_BEEP_T_NOTSUPPORT_PAY_CODE = 10; 	//不支持该支付码提示音
        private static final byte MP_BEEP_T_PAY_WEIXIN 		 = 11;	//微信
        private static final byte MP_BEEP_T_PAY_ZHIFUBAO 	 = 12; 	//支付宝
        private static final byte MP_BEEP_T_MAX              = 13; 	//最大参数范围
    }

    /**
     * NFC output type numbers 0 to 4. ts_scan_set_nfc_id_format and ts_scan_set_nfc_data_format
     * send their format byte as given, without comparing it to DB_NFC_OUT_T_MAX.
     */
    public static class DB_NFC_OUT_TYPE_E
    {
        private static final byte DB_NFC_OUT_T_RAW			=	0;   //原数据输出
        private static final byte DB_NFC_OUT_T_DEC_INV_DEC	=	1;   //逆十进制输出
        private static final byte DB_NFC_OUT_T_HEX_INV_DEC	=	2;   //逆十六进制输出
        private static final byte DB_NFC_OUT_T_HEX_CHAR     =	3;   //字符十六进制输出
        private static final byte DB_NFC_OUT_T_HEX_INV_HEX	=	4;   //十六进制输出
        private static final byte DB_NFC_OUT_T_MAX			=	5;
    }

    /**
     * Holds the text fields that _hd_ts_get_product_all_info parses from the device's product-info
     * reply. Each fixed-size array is one byte longer than its MAX_LEN constant, and the parser
     * copies at most length minus one bytes, so every field stays zero-terminated for strlen. The
     * three custom fields hold up to 254 characters.
     */
    private static class DB_PRODUCT_INFO_T
    {
        private static final byte DB_PI_NAME_MAX_LEN		=	15;
        private static final byte DB_PI_ID_MAX_LEN			=	15;
        private static final byte DB_PI_DATA_MAX_LEN		=	10;
        private static final byte DB_PI_HVER_MAX_LEN		=	15;
        private static final byte DB_PI_FVER_MAX_LEN		=	15;
        /**
         * Set true after a product-info parse and false on detach; every ts_scan_get_* text getter
         * returns -1 while it is false. It is set true even when no label was found, in which case
         * all fields stay empty.
         */
        boolean isValid = false;
        byte ucName[] = new byte[DB_PI_NAME_MAX_LEN + 1];
        byte ucId[] = new byte[DB_PI_ID_MAX_LEN + 1];
        byte ucDate[] = new byte[DB_PI_DATA_MAX_LEN + 1];
        byte ucCutName[] = new byte[255];
        byte ucCutID[] = new byte[255];
        byte ucCutDate[] = new byte[255];
        byte ucHVer[] = new byte[DB_PI_HVER_MAX_LEN + 1];
        byte ucFVer[] = new byte[DB_PI_FVER_MAX_LEN + 1];
    }

    /**
     * One queued outgoing command, produced by _hd_ts_scan_send_cmd_list and consumed by
     * SendThread. usDataLen is the real payload length; when it is 0, pData still holds one zero
     * byte that is never sent. ucState carries the status byte that goes into the frame header.
     */
    private static class SEND_DATA_LIST_UNIT_T
    {
        byte pData[];
        int usDataLen;
        byte eType;
        int ucState;
    }

    /**
     * Device-side trigger codes. The set is not contiguous (0x00, 0x02, 0x04, then 0x07 to 0x0B),
     * so two explicit translation functions map between these codes and DB_TRIGGER_MODE_E.
     * TRIGGER_MODE_BLINK has no caller-facing counterpart.
     */
    static class CTS_TRIGGER_MODE_E
    {
        private static final byte TRIGGER_MODE_LEVEL 			= 0x00;	    	// 电平	   模式
        private static final byte TRIGGER_MODE_PULSE 			= 0x02;			// 脉冲	   模式
        private static final byte TRIGGER_MODE_CONTINUOUS 	 	= 0x04;			// 连续	   模式
        private static final byte TRIGGER_MODE_BLINK 			= 0x07;			// 闪码    模式
        private static final byte TRIGGER_MODE_HOST 			= 0x08;			// HOST    模式
        private static final byte TRIGGER_MODE_AUTOSENS 	 	= 0x09;			// 微动感应 模式
        private static final byte TRIGGER_MODE_KEY_CONTINUOUS	= 0x0A;			// 按键连续 模式
        private static final byte TRIGGER_MODE_KEY_AUTOSENS	 	= 0x0B;			// 按键微动感应模式
    }


    /**
     * Frame layout and opcodes. A basic frame is length, opcode, source, status, data, then a
     * two-byte checksum; its length byte counts header plus data but not the checksum. An extended
     * frame is 0xFF, the opcode, a big-endian 16-bit length, the opcode again, source, status,
     * data, then the checksum. Example: a 3-byte payload gives a 9-byte basic frame with length
     * byte 7, or a 12-byte extended frame with length field 10.
     */
    static class CTS_CMD_TYPE_E
    {
        /**
         * Value of s_eWaitReplyCmd while no reply is awaited. The read thread writes it to signal
         * that the awaited opcode has arrived.
         */
        private static final byte CTS_WAIT_CMD_NULL 	= ((byte)0xFF);		//表示非等待命令
        //非扩展协议命令
        private static final int CTS_CMD_LEN_INDEX 	= 	        0;		//命令长度
        private static final int CTS_CMD_OPCODE_INDEX 	=		1;		//操作码
        private static final int CTS_CMD_SOURCE_INDEX 	=		2;		//源数据
        private static final int CTS_CMD_STATUS_INDEX 	=		3;		//状态
        private static final int CTS_CMD_DATA_START_INDEX   = 	4;      //命令数据开始Index
        /**
         * A received basic frame whose length byte is 1 to 3 is rejected by
         * _hd_ts_scan_rcv_cmd_process, so the parser drops a byte and resynchronises.
         */
        private static final int CTS_CMD_HEAD_LEN         =	    4;      //命令头长度，包含命令头所有参数(小于等于此长度认为为无效命令)
        /**
         * Header plus checksum. With fewer bytes than this buffered, the basic parser reports an
         * incomplete frame.
         */
        private static final int CTS_CMD_MIN_LEN          = 	    6;      //命令包最小长度
        /**
         * _hd_ts_scan_send_cmd refuses basic-frame payloads above this size, so larger commands
         * need an opcode from the extended list.
         */
        private static final int CTS_CMD_MAX_LEN          =	    255;    //命令包最大长度

        //扩展协议
        private static final int CTS_CMD_EXT_LEN1_INDEX    = 		0;		//命令长度
        private static final int CTS_CMD_EXT_OPCODE1_INDEX =	    1;		//第一个操作码
        private static final int CTS_CMD_EXT_LEN2_H_INDEX  = 		2;		//命令长度
        private static final int CTS_CMD_EXT_LEN2_L_INDEX  = 		3;		//命令长度
        private static final int CTS_CMD_EXT_OPCODE2_INDEX = 		4;		//第二个操作码
        private static final int CTS_CMD_EXT_SOURCE_INDEX  = 		5;		//源数据
        private static final int CTS_CMD_EXT_STATUS_INDEX  = 		6;		//状态
        private static final int CTS_CMD_EXT_DATA_START_INDEX =    7;		//命令数据开始Index
        /**
         * Seven header bytes; CTS_CMD_EXT_MIN_LEN adds the two checksum bytes for a minimum of 9.
         */
        private static final int CTS_CMD_EXT_HEAD_LEN 	   =	1+1+2+1+1+1;  //命令头长度，包含命令头所有参数(小于等于此长度认为为无效命令)
        private static final int CTS_CMD_EXT_MIN_LEN      =  		1+1+2+1+1+1+2;//扩展命令包最小长度
        /**
         * Caps both a queued outgoing payload and the bytes ReadThread buffers. The outgoing frame
         * buffer is 10 bytes larger, which leaves room for the 7-byte extended header and the 2
         * checksum bytes.
         */
        private static final int CTL_COMM_RX_MAX_LEN  	  =		63488;		//可处理最大命令

        private static final int CTS_DECODE_DATA_LEN 	  =  	63488;      //可解码数据长度
        //非扩展命令类型
        private static final byte CMD_TYPE_AIM_OFF 			     = ((byte)0xC4);	//AIM_OFF
        /**
         * Opcodes named in the long condition of _hd_ts_scan_send_cmd are sent with the extended
         * header. Every other opcode, including ACK, parameter, long-parameter and NFC commands,
         * goes out as a basic frame.
         */
        private static final byte CMD_TYPE_BEEP  				 = ((byte)0xE6);	//BEEP
        private static final byte CMD_TYPE_CMD_ACK 			     = ((byte)0xD0);	//CMD_ACK
        private static final byte CMD_TYPE_CMD_NAK 			     = ((byte)0xD1);	//CMD_NAK
        private static final byte CMD_TYPE_DECODE_1D 		     = ((byte)0xF3);	//DECODE_1D
        private static final byte CMD_TYPE_DECODE_2D 		     = ((byte)0xF4);	//DECODE_2D
        private static final byte CMD_TYPE_READER_AUTO 		     = ((byte)0xF5);	//READER_AUTO
        private static final byte CMD_TYPE_PARAM_REQUEST 	     = ((byte)0xc7);	//PARAM_REQUEST
        private static final byte CMD_TYPE_PARAM_SEND 		     = ((byte)0xc6);	//PARAM_SEND 参数设置
        private static final byte CMD_TYPE_REPLY_REVISION 	     = ((byte)0xa4);	//REPLY_REVISION
        private static final byte CMD_TYPE_REQUEST_REVISION      = ((byte)0xa3);	//REQUEST_REVISION
        private static final byte CMD_TYPE_SCAN_DISABLE 	     = ((byte)0xea);	//SCAN_DISABLE
        private static final byte CMD_TYPE_SCAN_ENABLE 		     = ((byte)0xe9);	//SCAN_ENABLE
        private static final byte CMD_TYPE_START_DECODE 	     = ((byte)0xe4);	//START_DECODE
        private static final byte CMD_TYPE_STOP_DECODE 		     = ((byte)0xe5);	//STOP_DECODE
        private static final byte CMD_TYPE_CFG_PARAM_SEND 	     = ((byte)0xfc);    //CFG_PARAM_SEND
        private static final byte CMD_TYPE_SEND_FLASH_DECODE_DATA= ((byte)0xb0);    //获取解码数据(主动透传)
        private static final byte CMD_TYPE_PRODUCE_INFO_SEND 	 = ((byte)0xb1);    //PRODUCE_INFO_SEND 产品信息
        private static final byte CMD_TYPE_CFG_MQTT_PORT 	     = ((byte)0x60);    //CFG_MQTT_PORT
        private static final byte CMD_TYPE_GET_MQTT_PORT 	     = ((byte)0x61);    //GET_MQTT_PORT
        private static final byte CMD_TYPE_CFG_MQTT_ADD 	     = ((byte)0x62);    //CFG_MQTT_ADD 
        private static final byte CMD_TYPE_GET_MQTT_ADD 	     = ((byte)0x63);    //GET_MQTT_ADD 
        private static final byte CMD_TYPE_CFG_MQTT_NAME 	     = ((byte)0x64);    //CFG_MQTT_NAME 
        private static final byte CMD_TYPE_GET_MQTT_NAME 	     = ((byte)0x65);    //GET_MQTT_NAME 
        private static final byte CMD_TYPE_CFG_MQTT_ACCOUNT 	 = ((byte)0x66);    //CFG_MQTT_ACCOUNT
        private static final byte CMD_TYPE_GET_MQTT_ACCOUNT 	 = ((byte)0x67);    //GET_MQTT_ACCOUNT
        private static final byte CMD_TYPE_CFG_MQTT_PASSWORD 	 = ((byte)0x68);    //CFG_MQTT_PASSWORD
        private static final byte CMD_TYPE_GET_MQTT_PASSWORD 	 = ((byte)0x69);    //GET_MQTT_PASSWORD
        private static final byte CMD_TYPE_PLAY_VOICE_DATA 	     = ((byte)0x80);    //PLAY_VOICE_DATA
        private static final byte CMD_TYPE_PLAY_VOICE_SUCC_RECEIPT   = ((byte)0x81);    //PLAY_VOICE_SUCC_RECEIPT
        private static final byte CMD_TYPE_PLAY_VOICE_SUCC_REFUND 	 = ((byte)0x82);    //PLAY_VOICE_SUCC_REFUND
        private static final byte CMD_TYPE_PLAY_VOICE_PAY_CODE 	     = ((byte)0x83);    //PLAY_VOICE_PAY_CODE
        private static final byte CMD_TYPE_PLAY_VOICE_INPUT_PASSCODE = ((byte)0x84);    //PLAY_VOICE_INPUT_PASSCODE
        private static final byte CMD_TYPE_PLAY_VOICE_REFUND_SUCC 	 = ((byte)0x85);    //PLAY_VOICE_REFUND_SUCC
        private static final byte CMD_TYPE_PLAY_VOICE_PAY_FAIL 	     = ((byte)0x86);    //PLAY_VOICE_PAY_FAIL
        private static final byte CMD_TYPE_FACTORY_CHECK_INFO 	     = ((byte)0x91);    //FACTORY_CHECK_INFO
        private static final byte CMD_TYPE_SCAN_UNLOCK 		         = ((byte)0x92);    //SCAN_UNLOCK
        private static final byte CMD_TYPE_SCAN_LOCK_KEY_SEND 	     = ((byte)0x93);    //SCAN_LOCK_KEY_SEND 
        private static final byte CMD_TYPE_SCAN_LOCK_KEY_REQUEST= ((byte)0x94);    //SCAN_LOCK_KEY_REQUEST
        private static final byte CMD_TYPE_SCAN_LOCK_KEY_CHANGE = ((byte)0x95);    //SCAN_LOCK_KEY_CHANGE 
        private static final byte CMD_TYPE_CUSTOM_DATA_SAVE 	= ((byte)0x97);    //CUSTOM_DATA_SAVE
        private static final byte CMD_TYPE_CUSTOM_DATA_LOAD 	= ((byte)0x98);    //CUSTOM_DATA_LOAD
        /**
         * Of the two heartbeat opcodes, only HEARTBEAT_NEED_ACK is handled on receipt: it is
         * answered with an ACK and counted in s_ucHeartbeatCnt.
         */
        private static final byte CMD_TYPE_HEARTBEAT 		 	= ((byte)0x50);    //心跳包自动上传
        private static final byte CMD_TYPE_HEARTBEAT_NEED_ACK 	= ((byte)0x51);    //心跳包需要下位机应答
        private static final byte CMD_TYPE_USB_KBW_HID_SWITCH   = ((byte)0x54);    //USB KBW HID切换命令
        private static final byte CMD_TYPE_SIGN_AUTH_REQUEST 	= ((byte)0x57);    //设备签名、认证请求
        //扩展命令类型
        private static final byte CMD_TYPE_LONG_PARAM_REQUEST 	= ((byte)0xa0);    //LONG_PARAM_REQUEST
        private static final byte CMD_TYPE_LONG_PARAM_SEND 	 	= ((byte)0xa1);    //LONG_PARAM_SEND
        private static final byte CMD_TYPE_NFC_NXP_READ 	 	= ((byte)0xa5);    //NFC_NXP_READ
        private static final byte CMD_TYPE_NFC_NXP_REPLY 	 	= ((byte)0xa6);    //NFC_NXP_REPLY rfid返回命令
        private static final byte CMD_TYPE_NFC_NXP_WRITE 	 	= ((byte)0xa7);    //NFC_NXP_WRITE
        private static final byte CMD_TYPE_NFC_NXP_KEY 		 	= ((byte)0xaa);    //NFC_NXP_KEY
        private static final byte CMD_TYPE_REPLY_DECODE_STATUS 	= ((byte)0xa8);    //解码状态回复
        private static final byte CMD_TYPE_REQUEST_DECODE_STATUS= ((byte)0xa9);    //解码状态请求
    }


    /**
     * The open device interface. The attach paths set it, detach closes and clears it, and
     * hid_class_send checks it before every transmission.
     */
    private HidDevice scanDevice = null;
    private HidServices hidServices = null;	// HidServicerListener
    //数据获取回调和状态机回调
    private TsDataCallBack s_fGetDataFun =null;
    /**
     * Cloned copies of the arrays given at registration, passed back as the first argument on
     * every callback.
     */
    private byte[] s_pGetDataParam = null;
    private TsStateCallBack s_fStateFun =null;
    private byte[] s_pStateParam = null;

    /**
     * ts_scan_custom_data_write silently shortens longer writes to this many bytes.
     */
    private static final int    DB_CUSTOM_DATA_MAX_LEN              =		(2048);
    private static final byte 	DB_NFC_BLOCK_DATA_LEN       	    =		16;
    private static final byte 	DB_NFC_KEY_LEN        				=		6;


    /**
     * Receives decoded scan data: pData is the payload without its first byte, and usLen equals
     * pData.length. The return value is ignored. It runs on the ReadThread, so it must not call a
     * method that waits for a device reply: that reply is only parsed after the callback returns,
     * and the wait would time out.
     */
    public static interface TsDataCallBack
    {
        public int ts_get_data_fun(byte[] pParam, byte[] pData, int usLen);
    }

    /**
     * state is 1 after a device has been opened and configured and 0 after it is detached. The
     * return value is ignored.
     */
    public static interface TsStateCallBack
    {
        public int ts_scan_state_fun(byte[] pParam, byte state);
    }


    /**
     * Caller threads fill it through _hd_ts_scan_send_cmd_list and SendThread drains it in FIFO
     * order, so commands reach the device in the order they were queued.
     */
    private final ConcurrentLinkedQueue<SEND_DATA_LIST_UNIT_T> SendArray = new ConcurrentLinkedQueue<SEND_DATA_LIST_UNIT_T>();
    /**
     * Holds payloads that hidDataReceived unpacked from HID reports until ReadThread appends them
     * to its reassembly buffer. Order is kept, so a frame split across reports is rebuilt
     * correctly.
     */
    private final ConcurrentLinkedQueue<byte[]> RecvArray = new ConcurrentLinkedQueue<byte[]>();
    private final LinkedList<byte[]> DecodeArray = new LinkedList<byte[]>();

    private ReadThread rcvTd;
    private SendThread sendTd;


    /**
     * Sole consumer of SendArray. While the queue has entries it sends one command per loop pass;
     * otherwise it waits until sendresume clears suspendFlag. Every pass ends by setting
     * suspendFlag again, so each wake-up is used once and an empty queue puts the thread back to
     * sleep.
     */
    class SendThread implements Runnable
    {
        String name; // thread name
        Thread t;
        boolean suspendFlag;
        public  volatile boolean exit = false;


        /**
         * The thread starts at once. SendArray already exists by then, because field initialisers
         * run before ts_scan_init constructs this object.
         */
        SendThread(String threadname)
        {
            name = threadname;
            t = new Thread(this, name);
            suspendFlag=true;
            t.start(); // Start the thread
        }

        // This is the entry point for thread.
        public void run() {

            int iRet = 0;
            while(!exit)
            {
                try {
                    // The size check is made outside the monitor. A sendresume that lands after it
                    // still prevents a stale wait, because it clears suspendFlag and the wait loop
                    // re-checks that flag.
                    iRet = SendArray.size();
                    if(0 == iRet) {
                        //没内容要发送，等待
                        synchronized (this) {
                            while (suspendFlag){
                                wait();
                            }
                        }
                    }
                    else
                    {
                        SEND_DATA_LIST_UNIT_T Cursend = SendArray.poll();
                        // The result of the frame write is discarded here. A caller learns that a
                        // write failed only when its reply wait returns -1 at timeout.
                        _hd_ts_scan_send_cmd(Cursend.eType,(byte)Cursend.ucState,Cursend.pData,Cursend.usDataLen);
                    }
                }
                catch (InterruptedException e) {

                }
                sendsuspend();
            }
        }

        /**
         * exit is set before the thread is woken so the loop condition sees it. Commands still
         * queued behind the one in progress are left unsent.
         */
        public void exit()
        {
            exit = true;
            sendresume();
        }

        void sendsuspend()
        {
            suspendFlag = true;
        }

        /**
         * synchronized is required because notify must hold the same monitor that wait() uses;
         * without it Java throws IllegalMonitorStateException.
         */
        synchronized void sendresume()
        {
            suspendFlag=false;
            notify();
        }

    }

    /**
     * Sole consumer of RecvArray. Each pass appends queued payloads to s_ucRxProcessBuf, parses at
     * most one frame and shifts the leftover bytes to the front. It sleeps 10 ms between passes
     * while bytes remain and waits on its monitor only when the buffer is empty.
     */
    private class ReadThread implements Runnable
    {
        //读线程
        String name; // thread name
        Thread t;
        boolean suspendFlag;

        //数据处理
        private final byte s_ucRxProcessBuf[]               = new byte[CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN];//命令缓冲区
        /**
         * Counts passes that found only part of a frame; reset whenever more data is appended.
         */
        private int s_ucRxWaitCnt                   		= 0x00;//接收等待次数
        /**
         * Number of valid bytes at the front of s_ucRxProcessBuf.
         */
        private int s_uiRxProcessLen			            = 0x00; //接收处理(未处理)字节数

        public  volatile boolean exit = false;

        ReadThread(String tdname)
        {
            name = tdname;
            t = new Thread(this, name);
            suspendFlag = true;
            t.start(); // Start the thread
        }

        public void run()
        {
            int iRet;

            while(!exit)
            {
                try
                {
                    // 0 means the buffer is empty. A positive count means bytes remain after a
                    // frame or byte was consumed, and -1 means an incomplete frame is pending.
                    // Both non-zero results keep the thread polling instead of waiting.
                    iRet = _hd_ts_scan_rcv_data_process();
                    if(iRet ==0)
                    {
                        //没有接收到数据，休眠
                        synchronized (this)
                        {
                            while (suspendFlag)
                                wait();
                        }
                    }
                    else
                    {
                        // Spaces out retries of an incomplete frame: about five passes 10 ms apart
                        // happen before a byte is given up, unless new data resets the counter
                        // first.
                        Thread.sleep(10);
                    }
                }
                catch (InterruptedException e){

                }
                rcvsuspend();
            }
        }

        public void exit()
        {
            exit = true;
            rcvresume();
        }

        /**
         * Discards any partial frame and the wait count, so bytes from an earlier connection
         * cannot merge with new ones. Payloads still sitting in RecvArray are not removed.
         */
        public void clear()
        {
            s_uiRxProcessLen = 0;
            s_ucRxWaitCnt = 0;
        }

        /**
         * Runs one parse step. The extended parser is tried first; the basic parser runs only if
         * it returned 0, meaning the bytes are not an extended frame. A negative result means wait
         * for more bytes, and after five waits in a row one byte is dropped. A 0 from both parsers
         * also drops one byte, which is how the parser resynchronises after garbage.
         */
        private int _hd_ts_scan_rcv_data_process() throws InterruptedException
        {
            int iGiveUpNum = 0;

            // Room kept for one more 64-byte report unit. The largest payload hidDataReceived
            // queues is 62 bytes, so an append cannot run past the buffer.
            int usDataLen = 64;

            // Appending stops when the buffer is nearly full. The remaining payloads stay in
            // RecvArray until a later pass has shifted consumed bytes out.
            while(RecvArray.size()>0 && s_uiRxProcessLen + usDataLen <= CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN)
            {
                byte[] curRecv = RecvArray.poll();
                System.arraycopy(curRecv, 0, s_ucRxProcessBuf, s_uiRxProcessLen, curRecv.length);
                s_ucRxWaitCnt = 0;
                s_uiRxProcessLen += curRecv.length;
            }

            if(0 == s_uiRxProcessLen) {
                return  s_uiRxProcessLen;
            }

            if(s_uiRxProcessLen >CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN)
                s_uiRxProcessLen = CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN;

            //数据处理逻辑(命令未完整时返回负数，命令处理后返回已处理的字节数)
            iGiveUpNum = 0;

            if(0 == iGiveUpNum)
                iGiveUpNum = _hd_ts_scan_rcv_cmd_extend_process(s_ucRxProcessBuf,s_uiRxProcessLen);

            if(0 == iGiveUpNum)
                iGiveUpNum = _hd_ts_scan_rcv_cmd_process(s_ucRxProcessBuf,s_uiRxProcessLen);

            // Example: a frame needing 22 bytes with only 12 buffered returns -1 on each pass. On
            // the fifth pass the count reaches 5, the first byte is discarded and parsing restarts
            // at the next byte.
            if(iGiveUpNum < 0) {
                //未接收到完整的命令
                if((++s_ucRxWaitCnt) >= 5)
                    iGiveUpNum = 1;
            }

            if(0 == iGiveUpNum)//未做处理直接放弃处理1个字节
                iGiveUpNum = 1;

            // Still waiting for more bytes; nothing is consumed.
            if(iGiveUpNum <= 0){
                return -1;
            }

            // Shifts the unconsumed tail to index 0. Example: with 30 bytes buffered and an
            // 11-byte frame consumed, bytes 11 to 29 move to 0 to 18 and the length becomes 19.
            int i = iGiveUpNum,j=0;

            while(i<s_uiRxProcessLen)
            {
                s_ucRxProcessBuf[j++] = s_ucRxProcessBuf[i++];
            }

            s_uiRxProcessLen = j;
            return s_uiRxProcessLen;
        }

        /**
         * Returns 0 when the buffer does not start an extended frame: the first byte is not 0xFF,
         * the two opcodes differ, or the source is non-zero. Returns -1 while fewer bytes than the
         * declared frame are buffered, and otherwise the full frame length so the caller removes
         * it. A frame with a bad checksum is consumed without being dispatched.
         */
        private int _hd_ts_scan_rcv_cmd_extend_process( byte[] pBuf,  int usLen)
        {
            int usCmdLen = 0;
            byte crc[] = new byte[2];

            //非扩展命令
            if(pBuf[0] != ((byte)0xFF))
                return 0;

            //数据内容不完整，等待中
            if(usLen < CTS_CMD_TYPE_E.CTS_CMD_EXT_MIN_LEN)
                return -1;

            if(pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] != pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE2_INDEX])
                return 0;

            // Only frames with source 0 are accepted, while frames built by _hd_ts_scan_send_cmd
            // carry source 4.
            if(pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_SOURCE_INDEX] != 0x00)
                return 0;


            // The length field counts header and data; adding 2 covers the checksum. Example:
            // bytes 0x00 0x0C give 12 + 2 = 14 bytes in all, of which 12 - 7 = 5 are data.
            usCmdLen = ((pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_H_INDEX]<<8)&0xFF00 | (pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_L_INDEX]&0x00FF)) + 2;

            // A declared length below the minimum is treated as not-a-frame, so one byte is
            // dropped instead of waiting.
            if(usCmdLen < CTS_CMD_TYPE_E.CTS_CMD_EXT_MIN_LEN)
                return 0;

            if(usLen < usCmdLen)
                return -1;

            //CheckSum检查
            CheckSum(pBuf,usCmdLen-2,crc);

            // The checksum covers everything before the last two bytes and must match high byte
            // first, then low byte.
            if(crc[0] != pBuf[usCmdLen-2] || crc[1] != pBuf[usCmdLen-1])
                return usCmdLen;

            //管理相关命令
            _hd_ts_scan_rcv_cmd_extend_manage(pBuf,usCmdLen);

            return usCmdLen;
        }

        /**
         * Dispatches a checksum-verified extended frame; the data length is the length field minus
         * the 7 header bytes. Reply data goes into s_ucRxCmdData and s_uiRxCmdDataLen before
         * s_eWaitReplyCmd is cleared below. That order means a waiter that sees the cleared marker
         * also finds the data.
         */
        private int _hd_ts_scan_rcv_cmd_extend_manage(byte[] pRcvBuf, int usRcvLen)
        {
            int usCmdLen = 0,usDataLen = 0;
            if(null == pRcvBuf || usRcvLen < CTS_CMD_TYPE_E.CTS_CMD_EXT_MIN_LEN)
            {
                return -1;
            }

            usCmdLen = (((pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_H_INDEX]<<8)&0xFF00) | (pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_L_INDEX]&0x00FF));

            usDataLen = usCmdLen - CTS_CMD_TYPE_E.CTS_CMD_EXT_DATA_START_INDEX;

            byte[] pData = new byte[usDataLen];
            System.arraycopy(pRcvBuf, CTS_CMD_TYPE_E.CTS_CMD_EXT_DATA_START_INDEX, pData, 0, usDataLen);

            switch(pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX])
            {
                // Reply to ts_scan_custom_data_read, which waits for this opcode.
                case CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE:		//自定义数据返回
                    System.arraycopy(pData, 0, s_ucRxCmdData, 0, usDataLen);
                    s_uiRxCmdDataLen = usDataLen;
                    break;
                // Scan data: an ACK is queued first, then the first data byte is stripped and the
                // rest goes to the data callback. A frame with no data bytes is ignored and not
                // acknowledged.
                case CTS_CMD_TYPE_E.CMD_TYPE_DECODE_2D:		    //解码
                case CTS_CMD_TYPE_E.CMD_TYPE_READER_AUTO:		    //自动解码
                {
                    if(usDataLen < 1)
                        break;
                    _hd_ts_scan_send_cmd_ack();
                    byte[] pbuf = new byte[usDataLen-1];
                    System.arraycopy(pData, 0x01, pbuf, 0, usDataLen-1);
                    if(s_fGetDataFun != null)
                        s_fGetDataFun.ts_get_data_fun(s_pGetDataParam,pbuf,usDataLen-1);
                    break;
                }
                default:
                    break;
            }

            // Wakes any waiter. A match with the awaited opcode means success. A NAK arriving
            // while an ACK is awaited becomes the NAK marker, so _hd_ts_wait_reply returns -1 at
            // once instead of timing out.
            if(pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] == s_eWaitReplyCmd)
            {
                //返回应答命令
                s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
            }
            else if(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == s_eWaitReplyCmd &&
                    CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX])
            {
                s_eWaitReplyCmd = CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK;
            }
            return 0x00;
        }

        void rcvsuspend()
        {
            suspendFlag = true;
        }

        synchronized void rcvresume()
        {
            suspendFlag = false;
            notify();
        }
    }

    //基础协议
    private volatile byte s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
    /**
     * Reply buffer that the read thread writes and _hd_ts_wait_reply copies out. Because it is
     * static, all TsHidScan instances in the process share this one buffer.
     */
    private static final byte[] s_ucRxCmdData = new byte[CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN];
    /**
     * volatile so the waiting thread sees the length the read thread stored.
     */
    private volatile int s_uiRxCmdDataLen               = 0;
    /**
     * Counts HEARTBEAT_NEED_ACK frames since the last _hd_ts_scan_dev_connect_deinit.
     */
    private int s_ucHeartbeatCnt	= 0;
    /**
     * Static, so the three sign flags are shared by all instances; ts_scan_init resets all of them
     * to false.
     */
    static boolean s_uiEnSign						= false;
    static boolean s_uiSignWaitAck					= false;
    static boolean s_uiSignIsSucc					= false;

    /**
     * Guards ts_scan_init and ts_scan_deinit against repeat calls, and makes the attach and detach
     * handlers ignore events while the module is not initialised.
     */
    private boolean s_uiInitFinish = false;
    private DB_PRODUCT_INFO_T    s_tProductInfo = null;

    //初始化接口
    public final int ts_scan_init()
    {
        // A second call while initialised returns 0 without creating new threads.
        if(s_uiInitFinish)
            return 0;

        s_uiInitFinish = true;
        s_tProductInfo = new DB_PRODUCT_INFO_T();

        // Every command goes through sendTd, so a command method called before this point fails
        // with a NullPointerException.
        rcvTd = new ReadThread("接收线程");
        sendTd = new SendThread("发送线程");

        SendArray.clear();
        RecvArray.clear();
        DecodeArray.clear();

        // The sign-enable flag is reset on every init, so ts_scan_set_en_sign only takes effect
        // when called after ts_scan_init.
        s_uiEnSign = false;
        s_uiSignWaitAck = false;
        s_uiSignIsSucc = false;

        //首次初始化HID服务，否则处理已连接的设备
        if(hidServices==null)
            hid_init();
        else{
            //已存在
            //获取当前已连接的HID设备列表
            List<HidDevice> attachedHidDeviceList = hidServices.getAttachedHidDevices();
            // HID services already exist from an earlier init, so devices that are already
            // connected are opened through the same path an attach event uses.
            for (HidDevice hidDevice : attachedHidDeviceList) {
                hidDeviceAttached(hidDevice);
            }
        }
        return 0;
    }


    //反初始化接口
    public final int ts_scan_deinit() throws InterruptedException {
        if(s_uiInitFinish)
        {
            // Cleared first so attach and detach events that arrive during shutdown are ignored.
            s_uiInitFinish = false;
            // If the device is open, the heartbeat-cancel parameters are sent and acknowledged
            // before it is closed, while both threads still run. The send thread writes the frame
            // and the read thread must deliver the ACK; the threads are stopped only afterwards.
            if(scanDevice != null && !scanDevice.isClosed())
            {
                _hd_ts_scan_dev_connect_deinit();
                scanDevice.close();
            }
            rcvTd.exit();
            sendTd.exit();
        }
        return 0;
    }

    //获取模块版本
    public final String ts_scan_get_version()
    {

        return SM_SCAN_VERSION;
    }

    //获取模块类型
    public final int ts_scan_get_product_type()
    {
        return SCAN_PRODUCT_TYPE;
    }

    //函数1 : 应用层传入一个函数回调以获取到返回数据
    public final int ts_scan_get_data_fun_register(byte[] pParam, TsDataCallBack fGetDataFun)
    {
        // A null callback is rejected with -1 and leaves any earlier registration in place. A null
        // pParam is allowed and reaches the callback as null.
        if(fGetDataFun != null)
        {
            if(null == pParam)
            {
                s_pGetDataParam = null;
            }
            else
            {
                // Cloned so later changes to the caller's array do not reach the callback.
                s_pGetDataParam = pParam.clone();
            }
            s_fGetDataFun = fGetDataFun;
            return 0;
        }
        return -1;
    }

    public final int ts_scan_state_fun_register(byte[] pParam, TsStateCallBack fStateFun)
    {
        if(fStateFun != null)
        {
            if(null == pParam)
            {
                s_pStateParam = null;
            }
            else
            {
                s_pStateParam = pParam.clone();
            }
            s_fStateFun = fStateFun;
            return 0;
        }
        return -1;
    }

    /**
     * Writes raw bytes on the caller's thread, with no framing, checksum or queueing. Returns -1
     * when no device is open, otherwise the result of the last report write.
     */
    public final int ts_scan_send(byte[] pBuf,int uiBufLen)
    {
        return hid_class_send(pBuf,uiBufLen);
    }


    //开始解码
    public final int ts_scan_decode_start() throws InterruptedException {
        // With signing enabled, the command is sent only after sign authentication has succeeded;
        // otherwise -1 is returned and nothing is sent. When sent, the result is 0 on ACK and -1
        // on NAK or after a 500 ms timeout.
        if(ts_scan_get_en_sign())
        {
            if(_hd_ts_scan_get_sign_auth_is_succ())
            {
                if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_START_DECODE, (byte) 0, null, 0))
                    return -1;
                return _hd_ts_wait_ack();
            }
            return -1;
        }
        else
        {
            if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_START_DECODE, (byte) 0, null, 0))
                return -1;
            return _hd_ts_wait_ack();
        }
    }

    //停止解码
    public final int ts_scan_decode_stop() throws InterruptedException {
        // Gated by the sign state the same way as ts_scan_decode_start.
        if(ts_scan_get_en_sign())
        {
            if(_hd_ts_scan_get_sign_auth_is_succ())
            {
                if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_STOP_DECODE, (byte) 0, null, 0))
                    return -1;
                return _hd_ts_wait_ack();
            }
            return -1;
        }
        else
        {
            if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_STOP_DECODE, (byte) 0, null, 0))
                return -1;
            return _hd_ts_wait_ack();
        }
    }

    //获取心跳个数
    public final int ts_scan_get_heartbeat_cnt()
    {
        return s_ucHeartbeatCnt;
    }

    //获取计费是否使能
    public final boolean ts_scan_get_en_sign()
    {
        return s_uiEnSign;
    }

    //使能计费
    public final int ts_scan_set_en_sign(boolean uiEnSign)
    {
        s_uiEnSign = uiEnSign;
        return 0;
    }

    //获取计费认证状态
    public final boolean ts_scan_get_sign_auth_is_succ()
    {
        return s_uiSignIsSucc;
    }

    //获取心跳包或者出厂状态
    public final int ts_scan_get_device_state() throws InterruptedException {

        // Succeeds when a REPLY_REVISION frame arrives within 500 ms. The read thread stores its
        // data, but nothing is copied out here.
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_REQUEST_REVISION, (byte) 0, null, 0))
            return -1;

        if (-1 == _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_REPLY_REVISION, null, 0, 500))
            return -1;
        return 0;
    }

    //扫描软件开关
    public final int ts_scan_sw(byte ucEn) throws InterruptedException {
        // The enqueue result is not checked; the return value comes only from the ACK wait.
        if(0 ==ucEn)
            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_SCAN_DISABLE, (byte) 0, null, 0);
        else
            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_SCAN_ENABLE, (byte) 0, null, 0);
        return _hd_ts_wait_ack();
    }

    //单次扫描时间
    public final int ts_scan_set_one_scan_time(int uctime,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        // The accepted range is 5 to 255, and the value is sent as one byte.
        if(uctime < 5 || uctime > 0xFF)
            return -1;

        // Bit 0x08 of the header status byte is set when isTemp is 0 and left clear otherwise.
        // Every setter that takes isTemp uses this rule.
        if(0 == isTemp) {
            ucState |= 0x08;
        }

        // Parameter payload: a leading byte, the parameter code, then the value. The matching
        // getter sends the code alone.
        ucCmdBuf[ucCmdBufLen++] = 0x00;
        ucCmdBuf[ucCmdBufLen++] = ((byte)0x88);
        ucCmdBuf[ucCmdBufLen++] = (byte)(uctime & 0xFF);

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        return _hd_ts_wait_ack();
    }

    //读取单次扫描时间
    public final int ts_scan_get_one_scan_time() throws InterruptedException {

        byte ucCmdBuf[] = new byte[255];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[255];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0x88);

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        // The reply must echo the requested code before its next byte is taken as the value, which
        // is returned as 0 to 255.
        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);
    }

    //获取产品ID
    public final int ts_scan_get_product_id(byte[] pSn,  int usLen)
    {
        // Must be called after ts_scan_init, which creates s_tProductInfo. Returns -1 until
        // product info has been parsed on connect, and again after detach. Otherwise it copies the
        // zero-terminated ID, cut to usLen, without adding a terminator, and returns the byte
        // count. The other text getters below work the same way on their own fields.
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucId);
        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucId, 0, pSn, 0, uiLenTemp);
        return uiLenTemp;
    }


    //获取硬件版本
    public final int ts_scan_get_hardware_version(byte[] phver, int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucHVer);
        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucHVer, 0, phver, 0, uiLenTemp);
        return uiLenTemp;
    }

    //获取生产日期
    public final int ts_scan_get_product_date(byte[] pdata, int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucDate);
        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucDate, 0, pdata, 0, uiLenTemp);
        return uiLenTemp;
    }

    //获取自定义名字
    public final int ts_scan_get_custom_name(byte[] pName,int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucCutName);
        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucCutName, 0, pName, 0, uiLenTemp);
        return uiLenTemp;
    }

    //获取自定义id
    public final int ts_scan_get_custom_id(byte[] pSn,int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucCutID);
        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucCutID, 0, pSn, 0, uiLenTemp);
        return uiLenTemp;
    }

    //获取自定义生产日期
    public final int ts_scan_get_custom_date(byte[] pdata, int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucCutDate);
        if (uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucCutDate, 0, pdata, 0, uiLenTemp);
        return uiLenTemp;
    }

    //产品名字
    public final int ts_scan_get_product_name(byte[] pName,int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucName);
        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucName, 0, pName, 0, uiLenTemp);
        return uiLenTemp;
    }

    //获取软件版本
    public final int ts_scan_get_firmware_version(byte[] pVer,int usLen)
    {
        if(!s_tProductInfo.isValid)
            return -1;
        int uiLenTemp = 0;
        uiLenTemp = strlen(s_tProductInfo.ucFVer);

        if(uiLenTemp > usLen)
            uiLenTemp = usLen;
        System.arraycopy(s_tProductInfo.ucFVer, 0, pVer, 0, uiLenTemp);
        return uiLenTemp;
    }

    //获取复合sn号
    public final int ts_scan_get_complex_sn(byte[] pCplSn,int usLen)
    {
        // Joins the product name and product ID into pCplSn. A field whose first four bytes spell
        // NULL counts as empty, and if both are empty the result is the four bytes NULL. Returns
        // -2 without writing when usLen is too small. Example: name AB and ID 1234 give AB1234 and
        // return 6.
        int i = 0,uiLenTemp = 0;
        int uiNameLen = 0,uiSnLen = 0;
        byte bNULL[] = {'N','U','L','L'};

        if(!s_tProductInfo.isValid)
            return -1;

        uiNameLen = strlen(s_tProductInfo.ucName);
        uiSnLen = strlen(s_tProductInfo.ucId);

        for(i=0;i<4;i++)
        {
            if(s_tProductInfo.ucName[i] != bNULL[i])
                break;
        }
        // All four bytes matched the placeholder, so the name is left out.
        if(i>=4)
            uiNameLen = 0;

        for(i=0;i<4;i++)
        {
            if(s_tProductInfo.ucId[i] != bNULL[i])
                break;
        }
        if(i>=4)
            uiSnLen = 0;

        uiLenTemp = uiNameLen + uiSnLen;
        if (uiLenTemp > usLen)
            return -2;

        if(uiNameLen >0)
            System.arraycopy(s_tProductInfo.ucName, 0, pCplSn, 0, uiNameLen);
        if(uiSnLen >0)
            System.arraycopy(s_tProductInfo.ucId, 0, pCplSn,  uiNameLen, uiSnLen);

        if(uiNameLen == 0 && uiSnLen == 0)
        {
            uiLenTemp = 4;
            if (uiLenTemp > usLen)
                return -2;
            System.arraycopy(bNULL, 0, pCplSn, 0, uiLenTemp);
        }

        return uiLenTemp;
    }


    //设置触发模式
    public final int ts_scan_set_trigger_mode(byte ucMode,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        // DB_TRIGGER_M_MAX is 7, so 7 and above are rejected. byte is signed, so a negative ucMode
        // passes this check and the translation falls back to TRIGGER_MODE_LEVEL.
        if(ucMode >= DB_TRIGGER_MODE_E.DB_TRIGGER_M_MAX)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0x8A);
        // Example: DB_TRIGGER_M_PULSE (1) is sent as device code 0x02.
        ucCmdBuf[ucCmdBufLen++] = _hd_ts_trigger_mode_db_to_se955(ucMode);

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        return _hd_ts_wait_ack();
    }

    //获取触发模式
    public final int ts_scan_get_trigger_mode() throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[255];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0x8A);

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        // The device code is translated back. A code with no caller-facing value, such as
        // TRIGGER_MODE_BLINK, is reported as DB_TRIGGER_M_LEVEL (0). A failed reply returns -1.
        return _hd_ts_trigger_mode_se955_to_db(ucParam[0]);
    }


    //设置通信模式
    public final int ts_scan_set_comm_mode(byte ucMode,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(ucMode >= DB_COMM_MODE_E.DB_COMM_M_MAX)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        // Communication mode and light mode share parameter code 0xF2. The sub-code byte that
        // follows tells them apart: 0x01 here, 0x02 for light mode.
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = 0x01;
        ucCmdBuf[ucCmdBufLen++] = ucMode;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    //获取通信模式
    public final int ts_scan_get_comm_mode() throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[255];

        // Requests code 0xF2 with sub-code 0x01. The reply must echo both bytes before its value
        // byte is read.
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = 0x01;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);
    }

    //使能KBW
    public final int ts_scan_kbw_enable(byte ucEn) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        int ucCmdBufLen = 0;

        // ucEn being zero or non-zero selects one of two payload bytes for
        // CMD_TYPE_USB_KBW_HID_SWITCH.
        if(ucEn == 0)
            ucCmdBuf[ucCmdBufLen++] = 0x02;
        else
            ucCmdBuf[ucCmdBufLen++] = 0x03;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_USB_KBW_HID_SWITCH, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;
        return _hd_ts_wait_ack();
    }


    //客户自定义数据写接口
    public final int ts_scan_custom_data_write(byte[] pBuf,int uiBufLen) throws InterruptedException {
        // A null pBuf is accepted only with length 0, which sends an empty custom-data frame.
        if(0 != uiBufLen && null == pBuf) {
            return -1;
        }
        if(uiBufLen > DB_CUSTOM_DATA_MAX_LEN)
            uiBufLen = DB_CUSTOM_DATA_MAX_LEN;

        // CUSTOM_DATA_SAVE is in the extended-opcode list, so payloads past the 255-byte
        // basic-frame limit can be sent, up to the 2048 bytes allowed above.
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE, (byte)0, pBuf, uiBufLen))
            return -1;
        return _hd_ts_wait_ack();
    }


    //客户自定义数据读接口
    public final int ts_scan_custom_data_read(byte[] pBuf, int uiBufLen) throws InterruptedException {
        if(null == pBuf) {
            return -1;
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_LOAD, (byte)0, null, 0))
            return -1;

        // The device answers with a CUSTOM_DATA_SAVE frame, which the extended dispatcher stores
        // whole. Returns the number of bytes copied (at most uiBufLen), or -1 after 300 ms with no
        // reply.
        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE, pBuf, uiBufLen, 300);
    }


    //设置补光灯模式
    public final int ts_scan_set_light_mode(byte ucMode,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(ucMode >= DB_LED_STATE_E.DB_LED_S_MAX)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = 0x02;
        ucCmdBuf[ucCmdBufLen++] = ucMode;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    //获取补光灯模式
    public final int ts_scan_get_light_mode() throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[255];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = 0x02;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);
    }

    //蜂鸣器
    public final int ts_scan_beep_play(byte ucMode) throws InterruptedException {

        byte ucCmdBuf[] = new byte[255];
        int ucCmdBufLen = 0;


        // Zero and non-zero ucMode select between two payload bytes; no other values are told
        // apart.
        if(ucMode  == 0)
            ucCmdBuf[ucCmdBufLen++] = 0x01;
        else
            ucCmdBuf[ucCmdBufLen++] = 0x00;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_BEEP, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //播放语音
    public final int ts_scan_play_voice(byte[] pBuf,int usLen) throws InterruptedException {
        // _hd_ts_scan_send_cmd_list refuses a null pBuf with non-zero usLen. PLAY_VOICE_DATA is
        // sent as an extended frame, and its ACK wait of 5000 ms is 1000 polls of 5 ms.
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_DATA, (byte)0, pBuf, usLen))
            return -1;

        //语音播报应答等待时间较长
        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, null, 0, 5000);

    }

    //设置多参数前缀
    public final int ts_scan_set_Prefix(byte[] pBuf,int usLen,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[128];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        // The prefix must be 1 to 10 bytes, which fits easily in the 128-byte buffer after the
        // 3-byte header.
        if(pBuf == null || usLen <=0 || usLen > 10)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = 0x00;
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x14;  //0x14 前缀 0x15后缀
        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;
        // LONG_PARAM_SEND is not in the extended-opcode list, so this goes out as a basic frame.
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取多参数前缀
    public final int ts_scan_get_Prefix(byte[] pBuf,int usLen) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        int ilen = 0;
        int uilentmp = 0;

        if(pBuf == null || usLen <=0)
            return -1;

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x14;  //0x14 前缀 0x15后缀

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        //等待回复
        ucCmdBuf = new byte[64];
        // The device answers with a PARAM_SEND frame, whose first data byte the read thread has
        // already dropped. The first two stored bytes are skipped here, so the prefix starts at
        // index 2. Example: 5 stored bytes yield a 3-byte prefix, further cut to usLen.
        ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        // Two bytes or fewer, a timeout (-1) or a NAK all leave no prefix bytes, so -1 is
        // returned.
        if(ilen <=2)
            return -1;

        uilentmp = Math.min(usLen,ilen-2);
        System.arraycopy(ucCmdBuf,2,pBuf,0,uilentmp);

        return uilentmp;

    }


    //设置多参数后缀
    public final int ts_scan_set_Suffix(byte[] pBuf,int usLen,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[128];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        // pBuf must be non-null and hold at least usLen bytes; usLen must be 1 to 10.
        if(usLen <=0 || usLen > 10)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = 0x00;
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x15;  //0x14 前缀 0x15后缀
        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取多参数后缀
    public final int ts_scan_get_Suffix(byte[] pBuf,int usLen) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        int ilen = 0;
        int uilentmp = 0;

        if(pBuf == null || usLen <=0)
            return -1;

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x15;  //0x14 前缀 0x15后缀

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        //等待回复
        ucCmdBuf = new byte[64];
        // Reply handling is the same as in ts_scan_get_Prefix: the first two stored bytes are
        // skipped.
        ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <=2)
            return -1;

        uilentmp = Math.min(usLen,ilen-2);
        System.arraycopy(ucCmdBuf,2,pBuf,0,uilentmp);

        return uilentmp;

    }


    //设置NFC工作模式
    public final int ts_scan_set_nfc_work_mode(byte ucMode,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        // NFC parameters use code 0xF6 followed by a sub-code. ucMode is sent unchecked.
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x28;  //0x28 工作模式
        ucCmdBuf[ucCmdBufLen++] = ucMode;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取NFC工作模式
    public final int ts_scan_get_nfc_work_mode() throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[64];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x28;  //0x28 工作模式

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);
    }


    //设置NFC ID输出格式
    public final int ts_scan_set_nfc_id_format(byte ucFormat,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        // The ID output format sits under code 0xF2 with sub-code 0xDD, not under the 0xF6 NFC
        // group that the data format uses.
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xDD);
        ucCmdBuf[ucCmdBufLen++] = ucFormat;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();

    }

    //获取NFC ID输出格式
    public final int ts_scan_get_nfc_id_format() throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[64];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xDD);  //0xDD ID输出格式

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);
    }


    //设置NFC 数据格式
    public final int ts_scan_set_nfc_data_format(byte ucFormat,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x31;  // 0x31 数据格式
        ucCmdBuf[ucCmdBufLen++] = ucFormat;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取NFC 数据格式
    public final int ts_scan_get_nfc_data_format() throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[64];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x31;  //0x31 数据格式

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);

    }


    //设置MF1 block num
    public final int ts_scan_set_nfc_block_num(byte ucBlock,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x22;  //0x22 选择第几块
        ucCmdBuf[ucCmdBufLen++] = ucBlock;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取MF1 block num
    public final int ts_scan_get_nfc_block_num() throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        // ucCmdBufLen is a byte here; its value 2 widens to int unchanged when passed on.
        byte ucCmdBufLen = 0;
        byte ucParam[] = new byte[8];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x22;  //0x22 选择第几块

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);

    }

    //设置MF1卡密钥类型
    public final int ts_scan_set_nfc_key_type(byte ucKeyType,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[255];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x23;  //0x23 密钥类型
        ucCmdBuf[ucCmdBufLen++] = ucKeyType;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取MF1卡密钥类型
    public final int ts_scan_get_nfc_key_type() throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[255];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x23;  //0x23 密钥类型

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }
        return (ucParam[0] & 0x000000FF);
    }


    //设置MF1密钥A
    public final int ts_scan_set_nfc_key_a(byte[] pBuf,int usLen,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[128];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        // Keys must be exactly DB_NFC_KEY_LEN (6) bytes.
        if(pBuf == null || usLen != DB_NFC_KEY_LEN)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x01;

        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取MF1密钥A
    public final int ts_scan_get_nfc_key_a(byte[] pBuf,int usLen) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        int ilen = 0;
        int uilentmp = 0;

        if(pBuf == null || usLen <=0)
            return -1;

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x01;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        //等待回复
        ucCmdBuf = new byte[64];
        // The reply is parsed as in ts_scan_get_Prefix: two stored bytes are skipped, and the
        // rest, up to usLen, is the key.
        ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <=2)
            return -1;

        uilentmp = Math.min(usLen,ilen-2);
        System.arraycopy(ucCmdBuf,2,pBuf,0,uilentmp);

        return uilentmp;
    }


    //设置MF1密钥B
    public final int ts_scan_set_nfc_key_b(byte[] pBuf,int usLen,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[128];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(pBuf == null || usLen != DB_NFC_KEY_LEN)
            return -1;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x02;

        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取MF1密钥B
    public final int ts_scan_get_nfc_key_b(byte[] pBuf,int usLen) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        int ilen = 0;
        int uilentmp = 0;

        if(pBuf == null || usLen <=0)
            return -1;

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF8);
        ucCmdBuf[ucCmdBufLen++] = 0x02;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        //等待回复
        ucCmdBuf = new byte[64];
        ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <=2)
            return -1;

        uilentmp = Math.min(usLen,ilen-2);
        System.arraycopy(ucCmdBuf,2,pBuf,0,uilentmp);

        return uilentmp;
    }

    //nfc 读文件命令
    public final int ts_scan_nfc_cmd_read_data(byte ucReadType, byte[] pBuf, int uiBufLen) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;

        if(null == pBuf)
            return -1;

        // ucReadType is the only payload byte. The reply arrives as an NFC_NXP_REPLY frame that is
        // stored whole, and up to uiBufLen bytes of it are copied.
        ucCmdBuf[ucCmdBufLen++] = ucReadType;
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_READ, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_REPLY, pBuf, uiBufLen, 300);
    }

    //nfc 写数据
    public final int ts_scan_nfc_block_data_write(byte[] pBuf,int uiBufLen) throws InterruptedException {
        // Block data must be exactly 16 bytes.
        if(DB_NFC_BLOCK_DATA_LEN != uiBufLen || null==pBuf)
            return -1;
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_WRITE, (byte)0, pBuf, uiBufLen))
            return -1;
        return _hd_ts_wait_ack();
    }

    //使能卡片写功能
    public final int ts_scan_set_nfc_en_write_ctrl(byte ucEnable,byte isTemp) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        byte ucState = 0;
        int ucCmdBufLen = 0;

        if(0 == isTemp) {
            ucState |= 0x08;
        }

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x53;  //0x53 使能IC卡写
        ucCmdBuf[ucCmdBufLen++] = ucEnable;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();
    }

    //获取卡片写功能
    public final int ts_scan_get_nfc_en_write_ctrl() throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;
        byte ucParam[] = new byte[8];

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF6);
        ucCmdBuf[ucCmdBufLen++] = 0x53;  //0x53 使能IC卡写

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0x000000FF);
    }

    //修改MF1密钥
    public final int ts_scan_nfc_change_mf1_key(byte ucKeyType, byte[] pBuf,int uiBufLen) throws InterruptedException {
        byte ucCmdBuf[] = new byte[64];
        int ucCmdBufLen = 0;

        // Types above 2 are rejected. Types 0 and 1 need one 6-byte key and type 2 needs 12 bytes;
        // the type byte comes before the key bytes in the payload.
        if(ucKeyType > 2 || null==pBuf)
            return -1;

        if((ucKeyType == 0 && uiBufLen != DB_NFC_KEY_LEN) || (ucKeyType==1 && uiBufLen != DB_NFC_KEY_LEN) || (ucKeyType==2 && uiBufLen != DB_NFC_KEY_LEN*2))
            return -1;

        ucCmdBuf[ucCmdBufLen++] = ucKeyType;

        System.arraycopy(pBuf,0,ucCmdBuf,ucCmdBufLen,uiBufLen);
        ucCmdBufLen += uiBufLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_KEY, (byte)0, ucCmdBuf, ucCmdBufLen))
            return -1;

        return _hd_ts_wait_ack();

    }

    //解码状态请求
    public final int ts_scan_decode_status_request() throws InterruptedException {
        int iLenTemp = 0;

        byte pBuf[] = new byte[64];

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_REQUEST_DECODE_STATUS, (byte)0, null, 0))
            return -1;

        // Only one reply byte is copied. It is returned as 0 to 255, and -1 still means timeout or
        // NAK.
        iLenTemp = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_REPLY_DECODE_STATUS, pBuf, 1, 300);

        if(iLenTemp != -1)
            iLenTemp = (pBuf[0]&0x000000FF);

        return iLenTemp;
    }

    /* 基础函数 */

    //处理已连接的设备
    private void hidDeviceAttached(HidDevice hidDevice)
    {
        if(!s_uiInitFinish)
            return;

        // Opens and configures a matching device that is still closed. An already open device is
        // left alone and fires no state callback. Setup runs on the calling thread and can block
        // for about 1.5 s at most (a 500 ms ACK wait plus a 1000 ms product-info wait). An
        // IllegalStateException is thrown if opening fails.
        if (hidDevice.getVendorId() == gVID && hidDevice.getProductId() == gPID
                && hidDevice.getInterfaceNumber() == 1) {
            scanDevice = hidDevice;
            if (scanDevice.isClosed()) {
                if (!scanDevice.open()) {
                    throw new IllegalStateException("Unable to open device");
                }

                try {
                    // An interruption during setup is printed and ignored, and the state callback
                    // still reports 1.
                    _hd_ts_scan_dev_connect_init();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(s_fStateFun != null)
                    s_fStateFun.ts_scan_state_fun(s_pStateParam,(byte)1);
            }
        }
    }

    //以0结尾的字符串长度
    private int strlen(byte[] ucbuf)
    {
        // Index of the first zero byte, or the array length when there is none.
        int i;
        for(i=0;i<ucbuf.length;i++)
        {
            if(ucbuf[i] == 0)
                return i;
        }
        return i;
    }

    /**
     * Maps caller trigger modes to device codes; any value not listed becomes TRIGGER_MODE_LEVEL.
     */
    private byte _hd_ts_trigger_mode_db_to_se955(byte ucDbMode)
    {
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_LEVEL == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL;
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_PULSE == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_PULSE;
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_CONTINUOUS == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_CONTINUOUS;
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_AUTOSENS == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_AUTOSENS;
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_HOST == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_HOST;
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_KEY_CONTINUOUS == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_CONTINUOUS;
        if(DB_TRIGGER_MODE_E.DB_TRIGGER_M_KEY_AUTOSENS == ucDbMode)
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_AUTOSENS;
        return CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL;
    }

    private byte _hd_ts_trigger_mode_se955_to_db(byte ucSe955Mode)
    {
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_LEVEL;
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_PULSE  == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_PULSE;
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_CONTINUOUS  == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_CONTINUOUS;
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_AUTOSENS  == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_AUTOSENS;
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_HOST == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_HOST;
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_CONTINUOUS == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_KEY_CONTINUOUS;
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_AUTOSENS == ucSe955Mode)
            return DB_TRIGGER_MODE_E.DB_TRIGGER_M_KEY_AUTOSENS;
        return DB_TRIGGER_MODE_E.DB_TRIGGER_M_LEVEL;
    }

    /**
     * 0 on ACK, -1 on NAK or after 500 ms (100 polls).
     */
    private int _hd_ts_wait_ack() throws InterruptedException {
        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, null, 0, 500);
    }

    /**
     * Waits for a PARAM_SEND reply and copies at most 3 stored bytes, enough for a two-byte code
     * echo plus one value. The first usLen bytes must equal the request's code bytes, and the next
     * byte is the value. The wait's own return is not used: on timeout the buffer stays zero, and
     * every caller's code starts with a non-zero byte, so the comparison fails and -1 is returned.
     */
    private int _hd_ts_wait_get_param(byte[] pBuf,int usLen,byte[] pParam) throws InterruptedException {
        byte ucCmdBuf[] = new byte[8];

        if(null == pBuf || 0 == usLen)
            return -1;

        // Example: a request of F2 01 with stored reply F2 01 03 passes the echo check and puts
        // 0x03 in pParam[0].
        _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf,3, 500);
        for(int i1=0;i1<usLen;i1++)
        {
            if(ucCmdBuf[i1] != pBuf[i1])
                return -1;
        }
        pParam[0] = ucCmdBuf[usLen];
        return 0;

    }

    private void _hd_ts_scan_set_sign_auth_is_succ(boolean uiSignSucc) {
        s_uiSignIsSucc = uiSignSucc;
    }

    private boolean _hd_ts_scan_get_sign_auth_is_succ() {
        return s_uiSignIsSucc;
    }

    private void _hd_ts_set_printf(boolean flag)
    {
        ts_debuf = flag;
    }

    private boolean _hd_ts_get_printf()
    {
        return ts_debuf;
    }

    /**
     * Requests the product-info parameter and parses text of the form Label:value followed by CR
     * LF. For each of eight labels it finds the first occurrence in the whole 4096-byte buffer,
     * measures the value up to the next CR LF and copies it into its field, cut to the field's
     * capacity minus one. An empty value is stored as NULL. Example: Product ID:A1 followed by CR
     * LF stores A1 in ucId.
     */
    private int _hd_ts_get_product_all_info() throws InterruptedException {
        byte ucBuf[] = new byte[4096];
        int ucCmdBufLen = 0;
        int Indexs = 0,Indexe = 0;
        int usTempLen = 0;
        int usTempInfoLen = 0,uilen=0;

        byte bNULL[] = {'N','U','L','L'};

        byte pInfoStart[];

        byte DB_PRODUCT_NAME_STRING[] = {'P','r','o','d','u','c','t',' ','N','a','m','e',':'};
        byte DB_PRODUCT_ID_STRING[] = {'P','r','o','d','u','c','t',' ','I','D',':'};
        byte DB_PRODUCT_DATE_STRING[] = {'P','r','o','d','u','c','t',' ','D','a','t','e',':'};
        byte DB_CUSTOM_NAME_STRING[] = {'C','u','s','t','o','m',' ','N','a','m','e',':'};
        byte DB_CUSTOM_ID_STRING[] = {'C','u','s','t','o','m',' ','I','D',':'};
        byte DB_CUSTOM_DATE_STRING[] = {'C','u','s','t','o','m',' ','D','a','t','e',':'};
        byte DB_PRODUCT_HVER_STRING[] = {'H','a','r','d','w','a','r','e',' ','v','e','r','s','i','o','n',':'};
        byte DB_PRODUCT_FVER_STRING[] = {'F','i','r','m','w','a','r','e',' ','v','e','r','s','i','o','n',':'};
        byte DB_PRODUCT_END_STRING[] = {0x0d,0x0a};

        // Budget for the combined length of the stored values, counted in usTempInfoLen starting
        // from 2. A field whose value would push the running total past 1024 is skipped.
        int usLen = 1024;


        ucBuf[ucCmdBufLen++] = ((byte)0xF4);
        ucBuf[ucCmdBufLen++] = 0x07;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucBuf, ucCmdBufLen))
            return -1;

        // Waits up to 1000 ms. The copy can fill all but the last byte of ucBuf, so that final
        // byte stays zero.
        if (-1 == _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucBuf, ucBuf.length-1, 1000))
            return -1;

        // uilen, the stored reply length capped at the buffer size, bounds the tails copied after
        // each label.
        uilen = _hd_ts_get_wait_reply_len();
        if(uilen > 4096)
            uilen = 4096;

        usTempInfoLen = 0;

        // A fresh holder replaces the old one, so fields whose labels are missing end up empty
        // rather than keeping old values.
        s_tProductInfo = new DB_PRODUCT_INFO_T();

        usTempInfoLen+=2;

        Indexs = strstr(ucBuf,DB_PRODUCT_NAME_STRING);

        if(Indexs >= 0)
        {
            // Copies everything from just after the label to the end of the reply, so the CR LF
            // search starts at the value.
            pInfoStart = new byte[uilen-DB_PRODUCT_NAME_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_PRODUCT_NAME_STRING.length,pInfoStart,0,uilen-DB_PRODUCT_NAME_STRING.length-Indexs);
            // If no CR LF follows the label, the field stays empty.
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucName,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucName, 0, Math.min(usTempLen, s_tProductInfo.ucName.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_PRODUCT_ID_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_PRODUCT_ID_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_PRODUCT_ID_STRING.length,pInfoStart,0,uilen-DB_PRODUCT_ID_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucId,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucId, 0, Math.min(usTempLen, s_tProductInfo.ucId.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_PRODUCT_DATE_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_PRODUCT_DATE_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_PRODUCT_DATE_STRING.length,pInfoStart,0,uilen-DB_PRODUCT_DATE_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucDate,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucDate, 0, Math.min(usTempLen, s_tProductInfo.ucDate.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_CUSTOM_NAME_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_CUSTOM_NAME_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_CUSTOM_NAME_STRING.length,pInfoStart,0,uilen-DB_CUSTOM_NAME_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucCutName,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucCutName, 0, Math.min(usTempLen, s_tProductInfo.ucCutName.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_CUSTOM_ID_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_CUSTOM_ID_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_CUSTOM_ID_STRING.length,pInfoStart,0,uilen-DB_CUSTOM_ID_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucCutID,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucCutID, 0, Math.min(usTempLen, s_tProductInfo.ucCutID.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_CUSTOM_DATE_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_CUSTOM_DATE_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_CUSTOM_DATE_STRING.length,pInfoStart,0,uilen-DB_CUSTOM_DATE_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucCutDate,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucCutDate, 0, Math.min(usTempLen, s_tProductInfo.ucCutDate.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_PRODUCT_HVER_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_PRODUCT_HVER_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_PRODUCT_HVER_STRING.length,pInfoStart,0,uilen-DB_PRODUCT_HVER_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucHVer,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucHVer, 0, Math.min(usTempLen, s_tProductInfo.ucHVer.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }
        }


        Indexs = strstr(ucBuf,DB_PRODUCT_FVER_STRING);
        if(Indexs >= 0)
        {
            pInfoStart = new byte[uilen-DB_PRODUCT_FVER_STRING.length-Indexs];
            System.arraycopy(ucBuf,Indexs+DB_PRODUCT_FVER_STRING.length,pInfoStart,0,uilen-DB_PRODUCT_FVER_STRING.length-Indexs);
            Indexe = strstr(pInfoStart,DB_PRODUCT_END_STRING);
            if(Indexe >= 0){
                usTempLen = Indexe;
                if(usLen >= usTempInfoLen+usTempLen)
                {
                    if(usTempLen == 0)
                        System.arraycopy(bNULL,0,s_tProductInfo.ucFVer,0,4);
                    else
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucFVer, 0, Math.min(usTempLen, s_tProductInfo.ucFVer.length - 1));
                    usTempInfoLen += usTempLen ;
                }
            }

        }

        // Marked valid even if no label matched.
        s_tProductInfo.isValid = true;

        return 0;

    }


    /**
     * Returns the shared reply buffer itself, not a copy.
     */
    private byte[] _hd_ts_get_wait_reply_data()
    {
        return s_ucRxCmdData;
    }

    private int _hd_ts_get_wait_reply_len()
    {
        return s_uiRxCmdDataLen;
    }

    /**
     * Returns the index of the first occurrence of str2 in str1, or -1. The search ends at the
     * first byte that matches str2[0] too close to the end for str2 to fit, since no later match
     * could fit either. Example: finding 0x0d 0x0a in A, B, 0x0d, 0x0a returns 2.
     */
    private int strstr(byte[] str1,byte[] str2)
    {
        int len1 = str1.length;
        int len2 = str2.length;
        if ( len1 < len2 )
            return -1;

        int Index = -1;

        for( int i = 0; i < len1; i++ )
        {
            if( str1[i] == str2[0] )
            {
                if ( i>(len1-len2) )
                    return Index;

                int j = i;
                while( (j < (len2+i))&&(str1[j] == str2[j-i]) )
                    j++;

                if ( j >= len2+i )
                {
                    Index = i;
                    return Index;
                }
            }
        }

        return Index;
    }


    /**
     * Creates and starts the HID services with automatic reads every 20 ms; incoming reports then
     * arrive through hidDataReceived. The listener is added before start, so it is in place for
     * any events that starting produces.
     */
    private void hid_init() throws HidException
    {
        // Configure to use custom specification
        HidApi.logTraffic = false;
        HidServicesSpecification hidServicesSpecification = new HidServicesSpecification();

        // Services are started manually below
        hidServicesSpecification.setAutoStart(false);

        // Read data from devices automatically
        hidServicesSpecification.setAutoDataRead(true);

        // Delay between USB read operations in milliseconds
        hidServicesSpecification.setDataReadInterval(20);

        // Get HID services using custom specification
        hidServices = HidManager.getHidServices(hidServicesSpecification);
        hidServices.addHidServicesListener(this);

        // Start services
        hidServices.start();
    }

    @Override
    public void hidDeviceDetached(HidServicesEvent event) {
        if(!s_uiInitFinish)
            return;
        // Matched by IDs and interface number. The stored device is closed, product info is
        // invalidated and the receive buffer is reset, and only then does the state callback
        // report 0.
        if (event.getHidDevice().getVendorId() == gVID && event.getHidDevice().getProductId() == gPID &&
                event.getHidDevice().getInterfaceNumber() == 1) {
            if(!scanDevice.isClosed())
                scanDevice.close();
            scanDevice = null;
            s_tProductInfo.isValid = false;
            rcvTd.clear();

            if(s_fStateFun != null)
                s_fStateFun.ts_scan_state_fun(s_pStateParam,(byte)0);
        }
    }

    @Override
    public void hidDeviceAttached(HidServicesEvent event) {
        if(!s_uiInitFinish)
            return;

        if (event.getHidDevice().getVendorId() == gVID && event.getHidDevice().getProductId() == gPID
                && event.getHidDevice().getInterfaceNumber() == 1) {
            // Same handling as the private hidDeviceAttached, which ts_scan_init uses for devices
            // already present.
            scanDevice = event.getHidDevice();
            if (scanDevice.isClosed()) {
                if (!scanDevice.open()) {
                    throw new IllegalStateException("Unable to open device");
                }

                try {
                    _hd_ts_scan_dev_connect_init();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(s_fStateFun != null)
                    s_fStateFun.ts_scan_state_fun(s_pStateParam,(byte)1);
            }
        }
    }

    /**
     * Splits a received report buffer into 64-byte units. Each unit must start with 0x01, followed
     * by a payload length of at most 62 that fits in the buffer; that payload is queued on
     * RecvArray. Unpacking stops at the first unit that fails these checks. Example: a 64-byte
     * buffer starting 01 06 yields one 6-byte payload taken from bytes 2 to 7.
     */
    @Override
    public void hidDataReceived(HidServicesEvent event) {
        int Length = 64;
        int len = 0;
        int index = 0;
        byte[] data = new byte[Length];
        byte[] dataReceived = event.getDataReceived();

        //接收的数据都是64组包
        len = dataReceived.length;
        index = 0;

        while(len>0)
        {
            if(dataReceived[index] == 1 && index + 1 < dataReceived.length)
            {
                int dataLen = dataReceived[1+index] & 0xFF;
                if(dataLen > Length - 2 || 2 + index + dataLen > dataReceived.length)
                {
                    len = 0;
                    continue;
                }
                data = new byte[dataLen];
                System.arraycopy(dataReceived, 2+index, data, 0, dataLen);
                // Advances by a whole unit whatever the payload length, since each unit takes up
                // 64 bytes.
                len-=Length;
                index+=Length;
                RecvArray.add(data.clone());
            }
            else
            {
                len=0;
            }
        }

        // Wakes the read thread even when nothing was queued. It then finds RecvArray empty and,
        // if its own buffer is empty too, waits again.
        rcvTd.rcvresume();
    }


    //基础函数
    private void CheckSum(byte[] pData, int usLen,byte[] crc)
    {
        // Sums the bytes as unsigned values, negates the sum in two's complement and writes the
        // low 16 bits, high byte first. Frame bytes plus checksum therefore add up to a multiple
        // of 65536. Example: the host ACK header 04 D0 04 00 sums to 0xD8, whose negation ends in
        // FF28, giving FF 28. With null data or length 0, crc is left unchanged.
        int ucSum = 0;

        if(null == pData|| 0 == usLen){
            return;
        }

        while((usLen--)!=0)
        {
            ucSum += (pData[usLen]&0xFF);
        }

        ucSum = (~ucSum)+1;

        //高字节再前
        crc[0] = (byte)((ucSum >> 8)&0xFF);
        crc[1] = (byte)(ucSum & 0xFF);
    }


    /**
     * Splits the frame into chunks of up to 56 bytes, each sent as a 63-byte report with report ID
     * 1. Byte 0 holds the chunk length, bytes 1 to 56 the data and bytes 57 to 61 zero; byte 62 is
     * 1 when more chunks follow. Example: a 120-byte frame goes out as 56, 56 and 8 bytes with
     * flags 1, 1, 0. Stops at the first failed write and returns its result; with uiBufLen 0
     * nothing is written and 0 is returned.
     */
    private int hid_class_send(byte[] pBuf, int uiBufLen)
    {
        int iRet = 0;
        int offset = 0;
        byte[] hid = new byte[64];

        // With no open device this returns -1, so a command the send thread takes from the queue
        // while disconnected is lost.
        if(scanDevice == null || scanDevice.isClosed())
            return -1;

        //按56字节分包发送
        while(uiBufLen > offset)
        {
            // Clearing each time keeps bytes of a longer earlier chunk out of the padding of a
            // short last chunk.
            Arrays.fill(hid, (byte) 0);
            hid[0] = (byte)(Math.min(uiBufLen - offset, 56));	//本包数据长度
            System.arraycopy(pBuf, offset, hid, 1, hid[0]);
            hid[57] = 0;//保留字节
            hid[58] = 0;
            hid[59] = 0;
            hid[60] = 0;
            hid[61] = 0;

            //是否还有后续包
            if (uiBufLen - offset > 56) {
                hid[62] = 1;
            }
            else
            {
                hid[62] = 0;
            }

            offset += 56;
            iRet = scanDevice.write(hid, 63, (byte) 0x01, true);
            if (iRet < 0)
            {
                return iRet;
            }
        }

        return iRet;
    }


    /**
     * Queues the ACK, the basic frame 04 D0 04 00 FF 28 worked through in CheckSum, instead of
     * writing it directly, so it goes out behind any commands already queued.
     */
    private int _hd_ts_scan_send_cmd_ack()
    {
        return _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, (byte)0, null, 0);
    }

    /**
     * Validates the payload and copies it into a queue entry, then wakes the send thread. Rejects
     * a null pBuf with non-zero length, negative lengths and lengths above CTL_COMM_RX_MAX_LEN.
     * Returns 0 once the command is queued, not once it is sent, so callers rely on a reply wait
     * for the outcome. Because the payload is copied, the caller may reuse pBuf right away.
     */
    private int _hd_ts_scan_send_cmd_list(byte eType, byte ucState, byte[] pBuf, int usBufLen)
    {
        byte[] pData;
        int iRet = -1;
        SEND_DATA_LIST_UNIT_T ptListUnit = new SEND_DATA_LIST_UNIT_T();

        if(0 != usBufLen && null == pBuf) {
            return iRet;
        }

        if(usBufLen <0) {
            return iRet;
        }

        if(usBufLen >CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN) {
            return iRet;
        }

        // A zero-length command still gets a one-byte array, so pData is never empty; usDataLen
        // stays 0, so that byte is not sent.
        if(usBufLen ==0)
        {
            pData = new byte[1];
        }
        else
        {
            pData = new byte[usBufLen];
        }

        if(usBufLen ==0)
        {
            pData[0] = 0x00;
        }
        else
        {
            System.arraycopy(pBuf,0,pData,0,usBufLen);
        }

        ptListUnit.pData = pData.clone();
        ptListUnit.usDataLen = usBufLen;
        ptListUnit.eType = eType;
        ptListUnit.ucState = ucState;

        SendArray.add(ptListUnit);

        sendTd.sendresume();

        iRet = 0;
        return iRet;

    }

    /**
     * Builds the wire frame for one queued command and runs only on SendThread. It picks the
     * extended header for the opcodes listed below and the basic header for all others, copies the
     * payload, appends a checksum over header and data, and passes the result to ts_scan_send.
     * Returns -1 on bad input, an oversize basic payload or a failed write, else 0.
     */
    int _hd_ts_scan_send_cmd(byte eType,byte ucState,byte[] pBuf, int usBufLen)
    {
        // Sized for the largest payload plus header and checksum, and allocated anew for every
        // command.
        byte[] ucSendBuf = new byte[CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN + 10];
        int usSendLen = 0, ucDataIndex = 0;
        int iRet = -1;
        byte[] crc = new byte[2];

        if(0 != usBufLen && null == pBuf) {
            return iRet;
        }

        if(usBufLen > CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN){
            return iRet;
        }


        if (CTS_CMD_TYPE_E.CMD_TYPE_DECODE_2D == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_READER_AUTO == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_SEND_FLASH_DECODE_DATA == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_FACTORY_CHECK_INFO == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PRODUCE_INFO_SEND == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_SCAN_LOCK_KEY_SEND == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_DATA == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_SUCC_RECEIPT == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_SUCC_REFUND == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_PAY_CODE == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_INPUT_PASSCODE == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_REFUND_SUCC == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_PAY_FAIL == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_SCAN_UNLOCK == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_SCAN_LOCK_KEY_REQUEST == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_SCAN_LOCK_KEY_CHANGE == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_PORT == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_PORT == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_ADD == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_ADD == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_NAME == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_NAME == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_ACCOUNT == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_ACCOUNT == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_PASSWORD == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_PASSWORD == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_LOAD == eType ||
                CTS_CMD_TYPE_E.CMD_TYPE_CFG_PARAM_SEND == eType )
        {
            //扩展命令，长度为2
            usSendLen = CTS_CMD_TYPE_E.CTS_CMD_EXT_HEAD_LEN + usBufLen;

            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN1_INDEX] = (byte)(0xFF);
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] = eType;
            // The length field counts the 7 header bytes plus the data, not the checksum. Example:
            // a 20-byte payload gives 27 = 0x001B, sent as 00 1B.
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_H_INDEX] = (byte)((usSendLen >> 8)&0xFF);
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_L_INDEX] = (byte)(usSendLen & 0xFF);
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE2_INDEX] = eType;
            // Frames built here carry source 4, while received frames are accepted only with
            // source 0.
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_SOURCE_INDEX] = 0x04;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_STATUS_INDEX] = ucState;

            //命令头长度，包含命令头所有参数
            if(eType == CTS_CMD_TYPE_E.CMD_TYPE_DECODE_2D || eType == CTS_CMD_TYPE_E.CMD_TYPE_READER_AUTO)
            {
                // For these two opcodes the payload is placed one byte after the usual data index.
                ucDataIndex = CTS_CMD_TYPE_E.CTS_CMD_EXT_DATA_START_INDEX + 1;
            }
            else
            {
                ucDataIndex = CTS_CMD_TYPE_E.CTS_CMD_EXT_DATA_START_INDEX ;
            }
        }
        else	//通信协议
        {
            //命令包最大长度
            if(usBufLen >CTS_CMD_TYPE_E.CTS_CMD_MAX_LEN){
                return -1;
            }

            usSendLen = CTS_CMD_TYPE_E.CTS_CMD_HEAD_LEN + usBufLen;
            // The one-byte length equals header plus data. Example: a 3-byte parameter payload
            // gives 07, and the frame totals 9 bytes with the checksum.
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_LEN_INDEX] = (byte)(CTS_CMD_TYPE_E.CTS_CMD_HEAD_LEN + usBufLen);
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_OPCODE_INDEX] = eType;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_SOURCE_INDEX] = 4;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_STATUS_INDEX] = ucState;

            //命令头长度，包含命令头所有参数
            if(eType == CTS_CMD_TYPE_E.CMD_TYPE_DECODE_1D)
            {
                // For DECODE_1D the payload is placed one byte after the usual data index.
                ucDataIndex = CTS_CMD_TYPE_E.CTS_CMD_DATA_START_INDEX + 1;
            }
            else
            {
                ucDataIndex = CTS_CMD_TYPE_E.CTS_CMD_DATA_START_INDEX ;
            }
        }

        if(usBufLen >0){
            System.arraycopy(pBuf, 0,ucSendBuf, ucDataIndex, usBufLen);
        }

        // The checksum covers exactly the usSendLen bytes of header and data and is appended right
        // after them.
        CheckSum(ucSendBuf, usSendLen,crc);
        ucSendBuf[usSendLen++] = crc[0];
        ucSendBuf[usSendLen++] = crc[1];

        if(-1 == ts_scan_send(ucSendBuf,usSendLen))
        {
            iRet =  -1;
            return  iRet;
        }

        iRet = 0;

        return   iRet;
    }

    /**
     * Basic-frame version of the extended check. Returns 0 for a length byte of 1 to 3 or a
     * non-zero source (the caller then drops one byte) and -1 while the frame is incomplete.
     * Otherwise returns the frame length; frames with a bad checksum are consumed without
     * dispatch. The length is read unsigned, so 0xC8 means 200 bytes of header and data, 202 in
     * all.
     */
    private int _hd_ts_scan_rcv_cmd_process(byte[] pBuf,  int usLen)
    {
        int ucCmdLen = 0;
        byte[] crc = new byte[2];

        //命令长度无效
        if(pBuf[CTS_CMD_TYPE_E.CTS_CMD_LEN_INDEX] >0x00 && pBuf[CTS_CMD_TYPE_E.CTS_CMD_LEN_INDEX] < CTS_CMD_TYPE_E.CTS_CMD_HEAD_LEN)
            return 0;

        //数据内容不完整，等待中
        if(usLen < CTS_CMD_TYPE_E.CTS_CMD_MIN_LEN)
            return -1;

        if(pBuf[CTS_CMD_TYPE_E.CTS_CMD_SOURCE_INDEX] != 0x00)
            return 0;

        ucCmdLen = (pBuf[CTS_CMD_TYPE_E.CTS_CMD_LEN_INDEX]&0xFF) + 2;

        if(usLen < ucCmdLen)
            return -1 ;

        //CheckSum检查
        CheckSum(pBuf,ucCmdLen-2,crc);

        if(crc[0] != pBuf[ucCmdLen-2] || crc[1] != pBuf[ucCmdLen-1])
            return ucCmdLen;

        //管理相关命令
        _hd_ts_scan_rcv_cmd_manage(pBuf,ucCmdLen);

        return ucCmdLen;
    }

    /**
     * Dispatches a checksum-verified basic frame; the data length is the length byte minus 4.
     * Revision, NFC and decode-status replies are stored whole. A PARAM_SEND reply is stored
     * without its first data byte, and that stripped form is what _hd_ts_wait_get_param and the
     * long-parameter getters read. As in the extended dispatcher, data is stored before the wait
     * marker is cleared.
     */
    private int _hd_ts_scan_rcv_cmd_manage(byte[] pRcvBuf, int usRcvLen)
    {
        int usCmdLen = 0,usDataLen = 0;
        if(null == pRcvBuf || usRcvLen < CTS_CMD_TYPE_E.CTS_CMD_MIN_LEN)
        {
            return -1;
        }

        usCmdLen = pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_LEN_INDEX] & 0x000000FF;

        usDataLen = usCmdLen - CTS_CMD_TYPE_E.CTS_CMD_DATA_START_INDEX;

        byte[] pData = new byte[usDataLen];
        System.arraycopy(pRcvBuf, CTS_CMD_TYPE_E.CTS_CMD_DATA_START_INDEX, pData, 0, usDataLen);

        switch(pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_OPCODE_INDEX])
        {
            case CTS_CMD_TYPE_E.CMD_TYPE_REPLY_REVISION:		//revision返回
                System.arraycopy(pData, 0, s_ucRxCmdData, 0, usDataLen);
                s_uiRxCmdDataLen = usDataLen;
                break;
            case CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_REPLY:		//NFC NXP回复
                System.arraycopy(pData, 0, s_ucRxCmdData, 0, usDataLen);
                s_uiRxCmdDataLen = usDataLen;
                break;
            case CTS_CMD_TYPE_E.CMD_TYPE_REPLY_DECODE_STATUS:		//译码状态回复
                System.arraycopy(pData, 0, s_ucRxCmdData, 0, usDataLen);
                s_uiRxCmdDataLen = usDataLen;
                break;
            case CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND:		//参数设置返回
                if(usDataLen < 1)
                    break;
                System.arraycopy(pData, 1, s_ucRxCmdData, 0, usDataLen-1);
                s_uiRxCmdDataLen = usDataLen-1;
                break;
            // 1D scan data: an ACK is queued, the first byte is stripped and the rest goes to the
            // data callback on this thread.
            case CTS_CMD_TYPE_E.CMD_TYPE_DECODE_1D:
            {
                if(usDataLen < 1)
                    break;
                _hd_ts_scan_send_cmd_ack();
                byte[] pbuf = new byte[usDataLen-1];
                System.arraycopy(pData, 0x01, pbuf, 0, usDataLen-1);
                if(s_fGetDataFun != null)
                    s_fGetDataFun.ts_get_data_fun(s_pGetDataParam,pbuf,usDataLen-1);
                break;
            }
            // The ACK is queued, then the count that ts_scan_get_heartbeat_cnt reports is raised.
            case CTS_CMD_TYPE_E.CMD_TYPE_HEARTBEAT_NEED_ACK:		//需要回复的心跳包
                _hd_ts_scan_send_cmd_ack();
                s_ucHeartbeatCnt++;
                break;
            default:
                break;
        }

        if(pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_OPCODE_INDEX] == s_eWaitReplyCmd){
            //返回应答命令
            s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
        }
        else if(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == s_eWaitReplyCmd &&
                CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_OPCODE_INDEX])
        {
            s_eWaitReplyCmd = CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK;
        }

        return 0x00;
    }

    private void _hd_ts_scan_set_sign_auth_wait_ack(boolean uiSignWaitAck)
    {
        s_uiSignWaitAck = uiSignWaitAck;
    }

    private boolean _hd_ts_scan_get_sign_auth_wait_ack()
    {
        return s_uiSignWaitAck;
    }

    /**
     * Polls every 5 ms until the read thread either clears s_eWaitReplyCmd (reply received) or
     * turns it into the NAK marker, or until time runs out. Returns 0 when no data was asked for,
     * the number of reply bytes copied (at most uiCmdDataLen) on success, and -1 on NAK or
     * timeout. Only one wait can be in progress at a time, since the marker and reply buffer are
     * shared.
     */
    private int _hd_ts_wait_reply(byte eWaitType, byte[] pCmdData, int uiCmdDataLen, int uiTimeoutMs) throws InterruptedException {
        final int WATI_DELAY_UNIT = 5;	//毫秒
        int uiLenTemp = 0;

        if(0 != uiCmdDataLen && null == pCmdData) {
            return -1;
        }

        // Rounds up to whole 5 ms polls: 500 ms gives 100 polls, 1000 ms gives 200 and 1 ms gives
        // 1.
        int uiTimeTemp = (uiTimeoutMs + (WATI_DELAY_UNIT - 1))/WATI_DELAY_UNIT;
        // The length is cleared before the marker is set, so an older reply's length is not
        // returned for this one.
        s_uiRxCmdDataLen = 0;
        s_eWaitReplyCmd = eWaitType;

        //等待回复
        while((uiTimeTemp--)>0)
        {
            //有回复或者NAK
            if(CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL == s_eWaitReplyCmd)
            {
                uiLenTemp = 0;

                //仅等待无回复内容
                if (0 == uiCmdDataLen)
                {
                    return 0;
                }

                uiLenTemp = uiCmdDataLen;

                if(s_uiRxCmdDataLen < uiLenTemp)
                {
                    uiLenTemp = s_uiRxCmdDataLen;
                }

                if(pCmdData != null)
                    System.arraycopy(s_ucRxCmdData, 0, pCmdData, 0, uiLenTemp);
                return uiLenTemp;
            }
            else if ( CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == s_eWaitReplyCmd)
            {
                //校验指令
                s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
                return -1;	//命令回复错误
            }

            Thread.sleep(WATI_DELAY_UNIT);
        }

        // Resetting on timeout stops a late reply from matching a wait that has already given up.
        s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
        return -1;
    }

    /**
     * Runs after a matching device is opened. It resets the receive buffer, sends a configuration
     * parameter and waits for its ACK, then loads product info. If signing is enabled it also
     * queues a sign request without waiting. The results of these steps are not checked, so the
     * caller still raises the state callback if the device did not answer.
     */
    private void _hd_ts_scan_dev_connect_init() throws InterruptedException
    {
        int ucCmdBufLen = 0;
        byte ucState = 0;
        byte ucCmdBuf[] = new byte[256];

        rcvTd.clear();

        //连接后参数设置
        ucCmdBufLen = 0;
        ucState = 0;

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xEE);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0x01);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xCD);
        ucCmdBuf[ucCmdBufLen++] = ((byte)(0x02));

        _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen);
        _hd_ts_wait_ack();

        // Fills s_tProductInfo, which the ts_scan_get_* text getters read.
        _hd_ts_get_product_all_info();

        if(s_uiEnSign)
        {
            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_SIGN_AUTH_REQUEST, (byte)0, null, 0);
        }
    }

    /**
     * Called from ts_scan_deinit while the device is still open. Resets the heartbeat count, sends
     * the heartbeat-cancel parameters in the same six-byte layout as _hd_ts_scan_dev_connect_init,
     * and waits up to 500 ms for the ACK.
     */
    private void _hd_ts_scan_dev_connect_deinit() throws InterruptedException {
        int ucCmdBufLen = 0;
        byte ucState = 0;
        byte ucCmdBuf[] = new byte[256];

        s_ucHeartbeatCnt	= 0;

        //取消心跳
        ucCmdBufLen = 0;
        ucState = 0;

        ucCmdBuf[ucCmdBufLen++] = ((byte)0xFF);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xEE);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0x00);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xF2);
        ucCmdBuf[ucCmdBufLen++] = ((byte)0xCD);
        ucCmdBuf[ucCmdBufLen++] = ((byte)(0x00));

        _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen);
        _hd_ts_wait_ack();
    }




}
