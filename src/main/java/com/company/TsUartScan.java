/*
 * Drives a scanner on a serial port through jSerialComm: public calls build small parameter
 * payloads, queue them, and then block until the receive side reports the matching reply, an ACK
 * or a NAK, or until a timeout passes. ts_scan_init must run first, because it starts the send,
 * receive and broadcast threads that ts_scan_uart_open and every command depend on. The send
 * thread frames each queued command in one of two layouts: a short frame with a one-byte length,
 * or an extended frame with a 0xFF marker and a 16-bit length. It adds a 16-bit two's-complement
 * checksum, and in RS485 network mode it wraps the frame in an addressed frame with an XOR byte.
 * The receive thread polls the port every 10 ms, tries the network, extended and short parsers in
 * turn, and passes scan data to the registered data callback. Replies reach waiting callers
 * through the shared buffer s_ucRxCmdData, its length, and the volatile s_eWaitReplyCmd flag,
 * which the parser clears when the awaited opcode arrives.
 */
package com.company;

import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class TsUartScan {
    private final String SM_SCAN_VERSION = "1.4.3";
    private final boolean TSdebuf =false;
    private boolean ts_debuf = false;
    private final int SCAN_PRODUCT_TYPE= 0;

    /*******
     * Description: 触发模式
     */
    public static class DB_TRIGGER_MODE_E
    {
        /**
         * Host-side trigger mode numbers accepted by ts_scan_set_trigger_mode. They are not sent
         * as they are but translated by _hd_ts_trigger_mode_db_to_se955, so 3 goes out as device
         * code 9. The constants are private, so outside callers pass the plain numbers.
         */
        final private static byte DB_TRIGGER_M_LEVEL = 0;
        final private static byte DB_TRIGGER_M_PULSE = 1;
        final private static byte DB_TRIGGER_M_CONTINUOUS = 2;
        final private static byte DB_TRIGGER_M_AUTOSENS = 3;
        final private static byte DB_TRIGGER_M_HOST = 4;
        final private static byte DB_TRIGGER_M_KEY_CONTINUOUS = 5;
        final private static byte DB_TRIGGER_M_KEY_AUTOSENS = 6;
        /**
         * Upper bound only: ts_scan_set_trigger_mode refuses any mode of 7 or more.
         */
        final private static byte DB_TRIGGER_M_MAX = 7;
    }

    /*******
     * Description:  通信模式
     */
    public static class DB_COMM_MODE_E
    {
        /**
         * Communication mode numbers. ts_scan_set_comm_mode sends them unchanged after the key
         * bytes 0xF2 0x01, and ts_scan_get_comm_mode returns the same raw value.
         */
        final private static byte DB_COMM_M_UART = 0;
        final private static byte DB_COMM_M_USB_KBW = 1;
        final private static byte DB_COMM_M_USB_VCOM = 2;
        final private static byte DB_COMM_M_AUTO_UK = 3;
        final private static byte DB_COMM_M_AUTO_UV = 4;
        final private static byte DB_COMM_M_WG = 5;
        final private static byte DB_COMM_M_RS485 = 6;
        final private static byte DB_COMM_M_AUTO_UW = 7;
        final private static byte DB_COMM_M_AUTO_UR = 8;
        final private static byte DB_COMM_M_PS2_KBW = 9;
        final private static byte DB_COMM_M_TTDATA = 10;
        final private static byte DB_COMM_M_AUTO_UT = 11;
        final private static byte DB_COMM_M_AUTO_TW = 12;
        final private static byte DB_COMM_M_AUTO_TR = 13;
        final private static byte DB_COMM_M_HID_POS = 14;
        /**
         * Bound checked by ts_scan_set_comm_mode, which refuses 15 and above.
         */
        final private static byte DB_COMM_M_MAX = 15;
    }

    /**
     * Indicator light modes, sent unchanged by ts_scan_set_light_mode after the key bytes 0xF2
     * 0x02.
     */
    public static class DB_LED_STATE_E
    {
        /*******
         * Description:  正常闪烁
         */
        final private static byte DB_LED_S_NORMAL = 0;
        /*******
         * Description: 常灭
         */
        final private static byte DB_LED_S_ALWAYS_OFF = 1;
        /*******
         * Description: 常亮
         */
        final private static byte DB_LED_S_ALWAYS_ON = 2;
        /**
         * ts_scan_set_light_mode refuses values of 3 and above.
         */
        final private static byte DB_LED_S_MAX = 3;
    }

    public static class MP_BEEP_TYPE_E
    {
        final private static byte MP_BEEP_T_DEFAULT_PARAM = 0;
        final private static byte MP_BEEP_T_SETUP_FAIL = 1;
        final private static byte MP_BEEP_T_MULTI_SETUP = 2;
        final private static byte MP_BEEP_T_DECODE_SUCC = 3;
        final private static byte MP_BEEP_T_ACC_FAIL = 4;
        final private static byte MP_BEEP_T_FACTORY_PARAM = 5;
        final private static byte MP_BEEP_T_CUSTOMER_USE_0 = 6;
        final private static byte MP_BEEP_T_CUSTOMER_USE_1 = 7;
        final private static byte MP_BEEP_T_START_UP = 8;
        final private static byte MP_BEEP_T_SETUP_SUCC = 9;
        final private static byte MP_BEEP_T_NOTSUPPORT_PAY_CODE = 10;
        final private static byte MP_BEEP_T_PAY_WEIXIN = 11;
        final private static byte MP_BEEP_T_PAY_ZHIFUBAO = 12;
        final private static byte MP_BEEP_T_MAX = 13;
    }

    public static class DB_NFC_OUT_TYPE_E
    {
        /*******
         * Description: 原始数据
         */
        final private static byte  DB_NFC_OUT_T_RAW = 0;
        /*******
         * Description: 十进制，字节序不变
         */
        final private static byte  DB_NFC_OUT_T_DEC_INV_DEC = 1;
        /*******
         * Description: 十六进制，字节序反转后转换成十进制
         */
        final private static byte  DB_NFC_OUT_T_HEX_INV_DEC = 2;
        /*******
         * Description: 十六进制转换成字符串
         */
        final private static byte  DB_NFC_OUT_T_HEX_CHAR = 3;
        /*******
         * Description: 十六进制，字节序反转
         */
        final private static byte  DB_NFC_OUT_T_HEX_INV_HEX = 4;
        final private static byte  DB_NFC_OUT_T_MAX = 5;
    }

    /**
     * Device identity strings filled by _hd_ts_get_product_all_info. Each buffer starts zeroed and
     * is at least one byte longer than anything the parser writes into it, so a zero byte always
     * remains for strlen to stop at. isValid gates every getter and is cleared when the port
     * closes.
     */
    private static class DB_PRODUCT_INFO_T {
        final private static byte DB_PI_NAME_MAX_LEN = 15;
        final private static byte DB_PI_ID_MAX_LEN = 15;
        final private static byte DB_PI_DATA_MAX_LEN = 10;
        final private static byte DB_PI_HVER_MAX_LEN = 15;
        final private static byte DB_PI_FVER_MAX_LEN = 15;
        byte[] ucName = new byte[DB_PI_NAME_MAX_LEN + 1];
        byte[] ucId = new byte[DB_PI_ID_MAX_LEN + 1];
        byte[] ucDate = new byte[DB_PI_DATA_MAX_LEN + 1];
        byte[] ucCutName = new byte[255];
        byte[] ucCutID = new byte[255];
        byte[] ucCutDate = new byte[255];
        byte[] ucHVer = new byte[DB_PI_HVER_MAX_LEN + 1];
        byte[] ucFVer = new byte[DB_PI_FVER_MAX_LEN + 1];
        boolean isValid = false;
    }

    /**
     * Called on the receive thread for each scan data frame. pObj is the copy of the registration
     * parameter, pData holds the data and iLength its length. In network mode pData is a shared
     * buffer longer than the data, so only the first iLength bytes count and the next frame
     * overwrites them; the return value is not read by the callers here.
     */
    public interface TsDataCallBack
    {
        /*************
         * Description: 数据接收回调函数
         * param：p_obj	     	传入pObj参数指针
         * param：data	     	数据
         * param：length        数据长度
         * retval：
         *******************************************/
        public int ts_get_data_fun(byte[] pObj, byte[] pData, int iLength);
    }

    /**
     * Called on the thread that opens or closes the port: with 1 after open and connect setup, and
     * with 0 after closePort succeeds. The return value is not read.
     */
    public interface TsStateCallBack
    {
        /*************
         * Description: 设备连接状态回调函数
         * param：stateP	     传入pObj参数指针
         * param：state	     	0:关闭  1: 打开
         * retval：返回value
         *******************************************/
        public int ts_scan_state_fun(byte[] stateP, byte state);
    }

    /**
     * One command passed from _hd_ts_scan_send_cmd_list to the send thread. pData is a private
     * copy and is never null (it is a one-byte placeholder when usDataLen is 0), so only usDataLen
     * says how much to send.
     */
    private static class SEND_DATA_LIST_UNIT_T
    {
        byte[] pData;		//数据参数字节
        int usDataLen;	    //数据长度
        byte eType; 		//帧类型
        int ucState;		//帧状态
    }

    /**
     * A reply captured in network mode, together with the two-byte big-endian address of the
     * device that sent it. _ts_rn_wait_ack takes the first entry whose address matches.
     */
    private static class RN_RCV_DATA_LIST_UNIT_T
    {
        byte[] pData;		//数据参数字节
        int usDataLen;	    //数据长度
        byte[] usdeviceadd = new byte[2];	//设备地址
    }

    /**
     * Per-address wait state for network mode, indexed by device address. ucWaitReplyCmd is the
     * awaited opcode (0xFF when none) and ucRs485WaitCmd is the awaited network frame type. The
     * receive thread clears them when the reply arrives.
     */
    private static class RN_DEVICE_ADD_T
    {
        byte[] ucRs485DeviceAdd = new byte[2];          //设备地址
        byte ucRs485WaitCmd;                           //等待回复状态
        byte ucWaitReplyCmd;                           //等待回复指令码
    }


    /*******
     * Description: 触发模式 (SM软件协议)
     */
    static class CTS_TRIGGER_MODE_E
    {
        /**
         * Trigger mode codes as the device stores them. They differ from the host numbers in
         * DB_TRIGGER_MODE_E: host 1 (pulse) is device 2. Code 7 has no host counterpart, so it
         * reads back as 0.
         */
        final private static byte TRIGGER_MODE_LEVEL                     = 0;
        final private static byte TRIGGER_MODE_PULSE                     = 2;
        final private static byte TRIGGER_MODE_CONTINUOUS                = 4;
        final private static byte TRIGGER_MODE_BLINK                     = 7;
        final private static byte TRIGGER_MODE_HOST                      = 8;
        final private static byte TRIGGER_MODE_AUTOSENS                  = 9;
        final private static byte TRIGGER_MODE_KEY_CONTINUOUS            = 10;
        final private static byte TRIGGER_MODE_KEY_AUTOSENS              = 11;
    }

    /*******
     * Description: 解码类型 (SM软件协议)
     */
    static class RN_CMD_TYPE_E
    {
        /*******
         *指示信息标准
         */
        final private static byte CMDTYPE_SE955                           = 0x00;
        /**
         * Frame type byte at index 6 of a network frame. Outgoing commands use 0x00 and outgoing
         * ACKs use 0xA0. On receipt, a 0x01 frame is raw data delivered to the callback, and any
         * other type is parsed as a wrapped command. _ts_rn_send_cmd refuses 0x01 and 0xFE.
         */
        final private static byte CMDTYPE_RAW_DATA                        = 0x01;
        final private static byte CMDTYPE_ACK                             = (byte)0xA0;
        final private static byte CMDTYPE_UNKNOWN                         = (byte)0xFE;
    }


    /**
     * Opcodes and byte offsets for the three frame layouts. Short and extended frames end with the
     * two-byte checksum from CheckSum; network frames wrap either of them and end with one XOR
     * byte.
     */
    static class CTS_CMD_TYPE_E
    {
        /*------------ 通讯指令数据格式 -------------------*/
        /*--------- (SM软件协议) ---------*/
        /*  长度    |指令  | 读卡器号 | 帧状态  | ---- 数据  */
        /*   1      |  1  |   1    |    1   |  n | */
        /*  -------|----|---------|--------|----|*/


        final private static byte CTS_WAIT_CMD_NULL = (byte)0xFF;

        /*------------------------ SM软件协议 -----------------------------------*/
        final private static  int CTS_CMD_LEN_INDEX = 0;
        /**
         * The length byte at index 0 counts the four header bytes plus the data but not the two
         * checksum bytes. A frame with 3 data bytes has length 7 and occupies 9 bytes.
         */
        final private static  int CTS_CMD_OPCODE_INDEX = 1;
        final private static  int CTS_CMD_SOURCE_INDEX = 2;
        final private static  int CTS_CMD_STATUS_INDEX = 3;
        final private static  int CTS_CMD_DATA_START_INDEX = 4;
        final private static  int CTS_CMD_HEAD_LEN = 4;
        /**
         * 6 is the smallest whole short frame: a four-byte header with no data, plus the checksum.
         */
        final private static  int CTS_CMD_MIN_LEN = 6;
        /**
         * Data limit for short frames; a longer payload can go out only if its opcode uses the
         * extended layout.
         */
        final private static  int CTS_CMD_MAX_LEN = 255;

        /*----------------- 指令解码类型 SM软件协议----------------------*/
        final private static byte CMD_TYPE_DECODE_1D = (byte)0xF3;
        /**
         * Scan data opcodes. 0xF3 is parsed as a short frame, while 0xF4 and 0xF5 are parsed as
         * extended frames. In each case the receiver skips the first data byte before calling the
         * callback.
         */
        final private static byte CMD_TYPE_DECODE_2D = (byte)0xF4;
        final private static byte CMD_TYPE_READER_AUTO = (byte)0xF5;

        /*----------------- 指示灯指令 -----------------*/
        final private static byte CMD_TYPE_AIM_OFF = (byte)0xC4;

        /*--------------------- RN协议 -----------------------*/
        final private static byte CMD_TYPE_START_DECODE  = (byte)0xE4;
        /**
         * Queued without data by ts_scan_decode_start, ts_scan_decode_stop and ts_scan_sw; each of
         * those then waits for an ACK.
         */
        final private static byte CMD_TYPE_STOP_DECODE = (byte)0xE5;
        final private static byte CMD_TYPE_SCAN_DISABLE = (byte)0xEA;
        final private static byte CMD_TYPE_SCAN_ENABLE = (byte)0xE9;

        /*--------------------- 蜂鸣指令 -----------------------*/
        final private static byte CMD_TYPE_BEEP = (byte)0xE6;

        /*----------- Product ID ---------------*/
        final private static byte CMD_TYPE_REQUEST_REVISION = (byte)0xA3;
        /**
         * Sent with no data by ts_scan_get_device_state. Only the arrival of 0xA4 within 500 ms
         * matters there; its data is stored in the reply buffer but not read.
         */
        final private static byte CMD_TYPE_REPLY_REVISION = (byte)0xA4;

       /*----------- [ACK指令] ---------------*/
        final private static byte CMD_TYPE_CMD_ACK = (byte)0xD0;
        /**
         * A NAK ends only a wait that expects an ACK: the parsers turn the wait flag into 0xD1,
         * and _hd_ts_wait_reply then returns -1.
         */
        final private static byte CMD_TYPE_CMD_NAK = (byte)0xD1;				/*///-> [NAK]*/


        /*----------- [参数指令] ---------------*/
        final private static byte CMD_TYPE_CFG_PARAM_SEND = (byte)0xFC;
        /**
         * Parameter write and read. Reads are answered with a 0xC6 frame; the receiver drops its
         * first data byte, which leaves the echoed key followed by the value.
         */
        final private static byte CMD_TYPE_PARAM_SEND = (byte)0xC6;
        final private static byte CMD_TYPE_PARAM_REQUEST = (byte)0xC7;



        /************参数分区存储***************/
        final private static byte CMD_TYPE_SEND_FLASH_DECODE_DATA = (byte)0xB0;
        final private static byte CMD_TYPE_PRODUCE_INFO_SEND 			= (byte)0xB1;


        /****MQTT服务器 ****/
        final private static byte CMD_TYPE_CFG_MQTT_PORT					= (byte)0x60;
        /**
         * These opcodes are in the extended-frame list of _hd_ts_scan_send_cmd, so their payload
         * may exceed 255 bytes.
         */
        final private static byte CMD_TYPE_GET_MQTT_PORT					= (byte)0x61;
        final private static byte CMD_TYPE_CFG_MQTT_ADD					= (byte)0x62;
        final private static byte CMD_TYPE_GET_MQTT_ADD						= (byte)0x63;
        final private static byte CMD_TYPE_CFG_MQTT_NAME					= (byte)0x64;
        final private static byte CMD_TYPE_GET_MQTT_NAME					= (byte)0x65;
        final private static byte CMD_TYPE_CFG_MQTT_ACCOUNT					= (byte)0x66;
        final private static byte CMD_TYPE_GET_MQTT_ACCOUNT					= (byte)0x67;
        final private static byte CMD_TYPE_CFG_MQTT_PASSWORD				= (byte)0x68;
        final private static byte CMD_TYPE_GET_MQTT_PASSWORD				= (byte)0x69;

        /**扩展指令**/
        final private static byte CMD_TYPE_PLAY_VOICE_DATA				= (byte)0x80; 		/* 播放语音信息 */
        /**
         * The voice opcodes also use the extended layout. ts_scan_play_voice waits up to 5000 ms,
         * that is 1000 polls of 5 ms, for its ACK.
         */
        final private static byte CMD_TYPE_PLAY_VOICE_SUCC_RECEIPT		= (byte)0x81; 		/* 播放收款成功 */
        final private static byte CMD_TYPE_PLAY_VOICE_SUCC_REFUND		= (byte)0x82; 		/* 播放付款成功 */
        final private static byte CMD_TYPE_PLAY_VOICE_PAY_CODE			= (byte)0x83; 		/* 请出示付款码 */
        final private static byte CMD_TYPE_PLAY_VOICE_INPUT_PASSCODE	= (byte)0x84; 		/* 请输入密码 */
        final private static byte CMD_TYPE_PLAY_VOICE_REFUND_SUCC		= (byte)0x85; 		/* 退款成功 */
        final private static byte CMD_TYPE_PLAY_VOICE_PAY_FAIL			= (byte)0x86; 		/* 付款失败 */

        /******接口安全认证****/
        final private static byte CMD_TYPE_SIGN_AUTH_REQUEST				= (byte)0x57;
        /******USB KBW HID SWITCH 认证****/
        final private static byte CMD_TYPE_USB_KBW_HID_SWITCH				= (byte)0x54;

        /******解码状态****/
        final private static byte CMD_TYPE_REPLY_DECODE_STATUS			= (byte)0xA8;
        /**
         * 0xA9 asks for the status and 0xA8 carries it; ts_scan_decode_status_request copies only
         * the first data byte.
         */
        final private static byte CMD_TYPE_REQUEST_DECODE_STATUS		= (byte)0xA9;

        /******NFC****/
        final private static byte CMD_TYPE_NFC_NXP_READ						= (byte)0xA5;
        /**
         * 0xA6 answers an NFC read, and its whole data part is placed in the reply buffer.
         */
        final private static byte CMD_TYPE_NFC_NXP_REPLY						= (byte)0xA6;
        final private static byte CMD_TYPE_NFC_NXP_WRITE					= (byte)0xA7;
        final private static byte CMD_TYPE_NFC_NXP_KEY						= (byte)0xAA;

        /*****用户自定义数据区****/
        final private static byte CMD_TYPE_CUSTOM_DATA_SAVE					= (byte)0x97;		/*///-> save数据 */
        /**
         * ts_scan_custom_data_read sends 0x98 and then waits for 0x97. The extended-frame parser
         * stores the whole data part of a 0x97 frame in the reply buffer.
         */
        final private static byte CMD_TYPE_CUSTOM_DATA_LOAD					= (byte)0x98;		/*///-> load数据 */

        /***扫描引擎锁定***/
        final private static byte CMD_TYPE_SCAN_LOCK_KEY_CHANGE				= (byte)0x95;
        final private static byte CMD_TYPE_SCAN_LOCK_KEY_REQUEST			= (byte)0x94;
        final private static byte CMD_TYPE_SCAN_LOCK_KEY_SEND				= (byte)0x93;
        final private static byte CMD_TYPE_SCAN_UNLOCK						= (byte)0x92;

        /*****出厂检测****/
        final private static byte CMD_TYPE_FACTORY_CHECK_INFO				= (byte)0x91;
        /**
         * 0x90 asks one network device, chosen by s_usRnCutSendDeviceAdd, for its data; see
         * ts_scan_get_fixe_rn_add_decode_data.
         */
        final private static byte CMD_TYPE_REQUEST_DECODE_DATA				= (byte)0x90;

        /*****心跳****/
        final private static byte CMD_TYPE_HEARTBEAT						= (byte)0x50;
        /**
         * Of these two, only 0x51 is handled on receipt: the host ACKs it and increments
         * s_ucHeartbeatCnt.
         */
        final private static byte CMD_TYPE_HEARTBEAT_NEED_ACK				= (byte)0x51;


        /*****长参数****/
        final private static byte CMD_TYPE_LONG_PARAM_REQUEST=(byte)0xA0; /*///-> 请求参数 */
        /**
         * Long parameter read and write. A read comes back as a 0xC6 frame whose data, after the
         * dropped count byte, begins with the two key bytes, so callers skip two bytes.
         */
        final private static byte CMD_TYPE_LONG_PARAM_SEND=(byte)0xA1;

        /**
         * Network frame layout: a 0xC0 flag, two address bytes, a 16-bit length, a status byte and
         * a type byte, then the data and one XOR byte. The length counts the seven header bytes
         * plus the data but not the XOR byte.
         */
        final private static   byte RN_CMD_FLAG  = (byte)0xC0;
        final private static   byte RN_CMD_FLAG_INDEX = 0;
        final private static   byte RN_CMD_DEVICE_ADD_1 = 1;
        final private static   byte RN_CMD_DEVICE_ADD_2= 2;
        final private static   byte RN_CMD_LEN1_INDEX = 3;
        final private static   byte RN_CMD_LEN2_INDEX = 4;
        final private static   byte RN_CMD_STATUS_INDEX = 5;
        final private static   byte RN_CMD_CMDTYPE_INDEX = 6;
        final private static   byte RN_CMD_DATA_START_INDEX = 7;
        final private static   byte RN_CMD_HEAD_LEN = 7;
        /**
         * 8 is the smallest complete network frame: the seven-byte header plus the XOR byte.
         */
        final private static   byte RN_CMD_MIN_LEN = 8;
        final private static   byte RN_RESEND_NUM = 2;
        /**
         * Marks that no network frame type is pending in RN_DEVICE_ADD_T.ucRs485WaitCmd.
         */
        final private static   byte RN_WAIT_CMD_NULL = (byte)0xFF;
        /**
         * 0xF800 is 63488 bytes. It sizes the reply buffer and the receive buffer, and it is the
         * largest payload accepted for sending.
         */
        final private static   int CTL_COMM_RX_MAX_LEN = 0xF800;
        final private static   int CTS_DECODE_DATA_LEN = 0xF800;
        final private static   int RN_CMD_DATA_MAX_LEN = 0xF800;
        final private static   int RN_RESEND_TIMEOUT = 10;
        final private static   int RN_HEARTBEAT_TIME = 180;

        /**
         * Extended frame layout: the 0xFF marker, the opcode, a 16-bit length (high byte first),
         * the opcode again, the source, the status, then the data and two checksum bytes. The
         * length counts the seven header bytes plus the data, not the checksum.
         */
        final private static   int CTS_CMD_EXT_LEN1_INDEX = 0;
        final private static   int CTS_CMD_EXT_OPCODE1_INDEX = 1;
        final private static   int CTS_CMD_EXT_LEN2_H_INDEX = 2;
        final private static   int CTS_CMD_EXT_LEN2_L_INDEX = 3;
        final private static   int CTS_CMD_EXT_OPCODE2_INDEX = 4;
        final private static   int CTS_CMD_EXT_SOURCE_INDEX = 5;
        final private static   int CTS_CMD_EXT_STATUS_INDEX = 6;
        final private static   int CTS_CMD_EXT_DATA_START_INDEX = 7;
        final private static   int CTS_CMD_EXT_HEAD_LEN = 7;
        /**
         * 9 is the smallest whole extended frame: seven header bytes plus the checksum.
         */
        final private static   int CTS_CMD_EXT_MIN_LEN = 9;

    }

    /*************
     * Description: 串口
     *****************************************************************************************************/
    private SerialPort comDevice = null;

    /*************
     * Description: 数据接收函数
     *****************************************************************************************************/
    private TsDataCallBack  s_fGetDataFun = null;
    /**
     * Copies of the parameter arrays given at registration, passed back unchanged on every
     * callback call. Registration clones the caller's array, so later changes to it are not seen.
     */
    private byte[] s_pGetDataParam = null;
    private TsStateCallBack  s_fStateFun =null;
    private byte[] s_pStateParam = null;

    /*************
     * Description: 封闭类数据参数
    *****************************************************************************************************/
    private final static int DB_CUSTOM_DATA_MAX_LEN = 2048;
    /**
     * ts_scan_nfc_block_data_write accepts exactly 16 bytes, and the key writes accept exactly 6
     * (12 for keys A and B together).
     */
    private final static byte DB_NFC_BLOCK_DATA_LEN = 16;
    private final static byte DB_NFC_KEY_LEN = 6;

    /**
     * Reply buffer written by the receive thread and read by the waiting caller. It is static, so
     * all instances share one buffer.
     */
    private static final byte[] s_ucRxCmdData = new byte[CTS_CMD_TYPE_E.CTL_COMM_RX_MAX_LEN];
    /**
     * Length of the last reply stored in s_ucRxCmdData; _hd_ts_wait_reply zeroes it before each
     * wait. It is volatile because the receive thread writes it while a caller thread polls it.
     */
    private volatile int s_uiRxCmdDataLen = 0;
    /**
     * Opcode the current caller waits for, or 0xFF when nothing is pending. _hd_ts_wait_reply sets
     * it. The parsers reset it to 0xFF when that opcode arrives, or set it to 0xD1 when a NAK
     * arrives while an ACK is awaited.
     */
    private volatile byte s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
    /**
     * Counts the heartbeats that asked for an ACK; it is reset to 0 on connect and on disconnect.
     */
    private int s_ucHeartbeatCnt=0;
    /**
     * The authentication flags are static, so all instances share them; ts_scan_init resets all
     * three.
     */
    static boolean s_uiEnSign = false;
    static boolean s_uiSignWaitAck = false;
    static boolean s_uiSignIsSucc = false;  // false：未认证  true：已认证
    /**
     * Makes ts_scan_init idempotent and tells ts_scan_deinit whether there is anything to stop.
     */
    private boolean s_uiInitFinish = false;
    /**
     * Null until ts_scan_init runs. The identity getters dereference it, so they need init first.
     */
    private DB_PRODUCT_INFO_T s_tProductInfo = null;

    /**
     * When true: outgoing commands are wrapped in addressed network frames, the receive path
     * accepts 0xC0 frames, connect and disconnect setup are skipped, and the broadcast thread
     * transmits.
     */
    private boolean s_ucRs485NetMode = false;
    /**
     * Incremented on each _ts_rn_wait_ack call, and decremented (never below 0) when a matching or
     * raw network frame arrives.
     */
    private int s_ucRNWaitCnt = 0;
    /**
     * Address of the device whose network frame was parsed last; replies, scan data and ACKs are
     * attributed to it. 0xFFFE lies past the per-address table, so per-address wait bookkeeping is
     * skipped until a network frame sets a real address.
     */
    private  int s_usRnCutRcvDeviceAdd = 0xFFFE;		//当前通信的设备号
    /**
     * Address used for outgoing non-ACK commands in network mode; set by
     * ts_scan_get_fixe_rn_add_decode_data.
     */
    private  int s_usRnCutSendDeviceAdd = 0xFFFE;	    //小于65535

    /**
     * One wait slot per address from 0 to 65532 (0xFFFD slots). The network parser drops frames
     * from 0xFFFD upward.
     */
    private final RN_DEVICE_ADD_T[] s_tRnDeviceAdd = new RN_DEVICE_ADD_T[0xFFFD];
    /**
     * Static scratch buffer for network-mode data deliveries. An address prefix is written at its
     * start and the data behind it before the callback receives it.
     */
    private static final byte[] s_ucRnRxAddDecode = new byte[CTS_CMD_TYPE_E.RN_CMD_DATA_MAX_LEN];
    /**
     * Replies captured in network mode. The receive thread appends to it and _ts_rn_wait_ack
     * removes from it, so it is a thread-safe list.
     */
    private final CopyOnWriteArrayList<RN_RCV_DATA_LIST_UNIT_T> RnRcvArray = new CopyOnWriteArrayList<>();

    /*************
     * Description: 发送列表
     *****************************************************************************************************/
    private final ConcurrentLinkedQueue<SEND_DATA_LIST_UNIT_T> SendArray = new ConcurrentLinkedQueue<>();
    private final LinkedList<byte[]> RecvArray = new LinkedList<>();
    private final LinkedList<byte[]> DecodeArray = new LinkedList<>();

    /*************
     * Description: 发送接收线程
     *****************************************************************************************************/
    private ReadThread rcvTd;
    private SendThread sendTd;
    /**
     * Sends the network broadcast every 59 s while network mode is on.
     */
    private TimerProc  timerTd;



    /**
     * Creates all 65533 per-address slot objects up front, so any address below 0xFFFD already has
     * a slot before the receive thread or _ts_rn_wait_ack index it; _ts_rn_init later sets their
     * contents.
     */
    TsUartScan()
    {
        for (int i = 0; i < s_tRnDeviceAdd.length; i++) {
            s_tRnDeviceAdd[i] = new RN_DEVICE_ADD_T();
        }

    }

    /**********************************************************************
     * 函数名称：ts_scan_init
     * 功能描述：完成扫描薯初始化
     * 参数描述：无
     * 返回值：  =0 表示初始化成功，<0表示初始化失败
     ***********************************************************************/
    public final int ts_scan_init( )  {
        // A second call returns 0 without starting more threads. Init must come before
        // ts_scan_uart_open, because opening queues commands through the send thread and resets
        // the receive thread that are created here.
        if (s_uiInitFinish) {
            return 0;
        }
        s_uiInitFinish = true;
        s_tProductInfo = new DB_PRODUCT_INFO_T();

        // Each thread starts in its constructor. The send thread sleeps until a command is queued,
        // the receive thread polls every 10 ms even when no port is open, and the broadcast thread
        // transmits only in network mode.
        rcvTd  = new ReadThread("接收线程");
        sendTd = new SendThread("发送线程");
        timerTd = new TimerProc("RS485广播线程");

        // Drops anything left over from an earlier init and deinit cycle.
        SendArray.clear();
        RecvArray.clear();
        DecodeArray.clear();
        RnRcvArray.clear();
        s_uiEnSign = false;
        s_uiSignWaitAck = false;
        s_uiSignIsSucc = false;
        // Resets every per-address slot and sets both current addresses to 0xFFFE.
        _ts_rn_init();
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_deinit
     * 功能描述：完成扫描薯反初始化
     * 参数描述：无
     * 返回值：无
     ***********************************************************************/
    public final int ts_scan_deinit( )  throws InterruptedException {
        // Outside network mode, the port is closed first while the send thread still runs, because
        // close queues the disconnect parameters and waits for their ACK; the threads are told to
        // stop only afterwards.
        if (s_uiInitFinish) {
            s_uiInitFinish = false;
            ts_scan_uart_close();
            // exit() only sets flags, so these calls return without waiting for the threads to
            // end. The broadcast thread may sleep up to 59 s before it sees its flag.
            rcvTd.exit();
            sendTd.exit();
            timerTd.exit();
        }
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_version
     * 功能描述：获取版本信息
     * 参数描述：无
     * 返回值：返回版本信息
     ***********************************************************************/
  public final String ts_scan_get_version() {
        return SM_SCAN_VERSION;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_product_type
     * 功能描述：获取产品种类
     * 参数描述：无
     * 返回值：  返回产品种类
     ***********************************************************************/
    public final int ts_scan_get_product_type() {
        return SCAN_PRODUCT_TYPE;
    }


    /**********************************************************************
     * 函数名称：ts_scan_uart_findPorts
     * 功能描述：查找串口信息
     * 参数描述：无
     * 返回值：返回串口名称列表信息
     ***********************************************************************/
  public final ArrayList<String > ts_scan_uart_findPorts(){

        // Lists the system port names in the order jSerialComm reports them; any returned name can
        // be passed to ts_scan_uart_open.
        ArrayList<String> portNameList = new ArrayList<>();
        SerialPort[] CombPort = SerialPort.getCommPorts();

        for (SerialPort serialPort : CombPort) {
            portNameList.add(serialPort.getSystemPortName());
        }
        return portNameList;
    }

    /**********************************************************************
     * 函数名称：ts_scan_uart_set
     * 功能描述：配置已打开串口的参数
     * 参数描述：uiBaudrate:波特率
     * 参数描述：uiDataBits 有效数据位数 取值5,6,7,8,9
     * 参数描述：uiStopBits  停止位 取值1,2
     * 参数描述：uiPariyt   校验位：0为无校验，1奇校验， 2偶校验
     * 返回值：=0 成功，<0 串口未打开
     ***********************************************************************/
    public final int ts_scan_uart_set(int uiBaudrate, int uiDataBits, int uiStopBits, int uiPariyt ) {

        // Changes only the line settings of a port already opened. The values go straight to
        // setComPortParameters and its result is not checked, so 0 means only that a port object
        // exists.
        if (comDevice != null) {
            comDevice.setComPortParameters(uiBaudrate, uiDataBits, uiStopBits, uiPariyt);
            return 0;
        }
        return -1;
    }

    /**********************************************************************
     * 函数名称：ts_scan_uart_open
     * 功能描述：打开串口
     * 参数描述：usUartName :串口名称
     * 参数描述：uiBaudrate :波特率
     * 返回值：  =0 表示完成串口打开，<0 表示打开串口失败
     ***********************************************************************/
    public final int ts_scan_uart_open(String usUartName, int uiBaudrate) throws InterruptedException {

        // Any previous port is closed first. Outside network mode that also sends the disconnect
        // parameters to the old device, and it fires the state callback with 0.
        ts_scan_uart_close();
        comDevice = SerialPort.getCommPort(usUartName);
        // Line settings are fixed at 8 data bits, one stop bit and no parity; only the baud rate
        // comes from the caller.
        comDevice.setComPortParameters(uiBaudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // Writes block until done. No read timeout mode is given, so reads return at once with
        // whatever is buffered; the polling receive thread and _ts_clean_comm rely on this.
        comDevice.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        // A port that is already open is reused without calling openPort again.
        if (!comDevice.isOpen()){
            if (!comDevice.openPort()) {
                return -1;
            }
        }

        //完成设备里连接时候初始化操作
        _hd_ts_scan_dev_connect_init();
        // Connect setup runs before the callback, and its failures do not change the result: open
        // returns 0 even if the device never answers.
        if (s_fStateFun != null) {
            s_fStateFun.ts_scan_state_fun(s_pStateParam, (byte)1);
        }
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_uart_close
     * 功能描述：关闭会话
     * 参数描述：无
     * 返回值：无
     ***********************************************************************/
    public final int ts_scan_uart_close() throws InterruptedException {

        // With no port object this does nothing and returns 0.
        if(null == comDevice) {
            return 0;
        }

        if (comDevice.isOpen()) {
            //完成设备里连接时候反初始化操作
            _hd_ts_scan_dev_connect_deinit();
            // The disconnect parameters are queued and acknowledged before closePort, because the
            // send thread needs the open port to write them. If closePort fails, -1 is returned,
            // comDevice stays set and the callback is not fired.
            if (comDevice.closePort()) {
                if (s_fStateFun != null) {
                    s_fStateFun.ts_scan_state_fun(s_pStateParam, (byte)0);
                }
                comDevice = null;
                // Product info becomes invalid, so the getters return -1 until the next connect
                // reads it again.
                s_tProductInfo.isValid = false;
                return 0;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_uart_state
     * 功能描述：获取会话状态，只有设备才有状态
     * 参数描述：无
     * 返回值：  =0 当前无会话，=1 当前有会话
     ***********************************************************************/
    public final int ts_scan_get_uart_state() {
        if(null == comDevice) {
            return 0;
        }

        if (comDevice.isOpen()) {
            return 1;
        }
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_data_fun_register
     * 功能描述：设置data数据接收函数
     * 参数描述：pParam 注册函数调用传入参数
     * 参数描述：fGetDataFun 注册函数
     * 返回值：=0 注册成功，<0 注册失败
     ***********************************************************************/
    public final int ts_scan_get_data_fun_register( byte[] pParam,
                                                    TsDataCallBack fGetDataFun ) {
        // A null callback is refused and leaves any earlier registration in place. A null
        // parameter is stored as null; any other parameter is cloned.
        if (fGetDataFun != null) {
            if (pParam == null){
                s_pGetDataParam = null;
            }else{
                s_pGetDataParam = pParam.clone();
            }
            s_fGetDataFun = fGetDataFun;
            return 0;
        }
        return -1;
    }

    /**********************************************************************
     * 函数名称：ts_scan_state_fun_register
     * 功能描述：设备连接状态通知
     * 参数描述：pParam 注册函数调用传入参数
     * 参数描述：fStateFun 注册函数
     * 返回值：=0 注册成功，<0 注册失败
     ***********************************************************************/
    public final int ts_scan_state_fun_register(byte[] pParam, TsStateCallBack fStateFun ) {
        // Same rules as the data callback registration: a null callback is refused, and the
        // parameter is cloned unless it is null.
        if (fStateFun != null) {
            if (pParam == null){
                s_pStateParam = null;
            }else {
                s_pStateParam = pParam.clone();
            }
            s_fStateFun = fStateFun;
            return 0;
        }
        return -1;
    }


    //==============================发送接口================================/


    /**********************************************************************
     * 函数名称：ts_scan_send
     * 功能描述：调用此函数发送数据
     * 参数描述：pBuf: 发送数据
     * 参数描述：uiBufLen:发送数据长度
     * 返回值：=0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_send(byte[] pBuf, int uiBufLen) throws InterruptedException {
          // Writes the bytes straight to the port on the caller's thread. It bypasses the command
          // queue, framing and checksum, and it waits for no reply.
          return _ts_scan_comm_write(pBuf, uiBufLen);
    }


    //===========启动解码指令功能======================

    /**********************************************************************
     * 函数名称：ts_scan_decode_start
     * 功能描述：开启融合体解码指令
     * 参数描述：无
     * 返回值：=0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_decode_start( )  throws InterruptedException {

        // With authentication enabled, the command is sent only after a successful authentication;
        // otherwise -1 comes back without touching the device. With authentication disabled, the
        // same command goes out directly. The result is that of the ACK wait: 0 on ACK, -1 on NAK
        // or after 500 ms.
        if (ts_scan_get_en_sign()){
            if (_hd_ts_scan_get_sign_auth_is_succ()) {
                if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_START_DECODE,(byte)0, null,0)) {
                    return -1;
                }
                return _hd_ts_wait_ack();
            }
            else {
                return -1;
            }
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_START_DECODE,(byte)0, null,0)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }


    /**********************************************************************
     * 函数名称：ts_scan_decode_stop
     * 功能描述：停止解码指令
     * 参数描述：无
     * 返回值：=0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_decode_stop( ) throws InterruptedException {

        // Same authentication gate and ACK wait as ts_scan_decode_start.
        if (ts_scan_get_en_sign()){
            if (_hd_ts_scan_get_sign_auth_is_succ()) {
                if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_STOP_DECODE,(byte)0, null,0)) {
                    return -1;
                }
                return _hd_ts_wait_ack();
            }
            else {
                return -1;            }
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_STOP_DECODE,(byte)0, null,0)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    //===========获取心跳包数量======================

    /**********************************************************************
     * 函数名称：ts_scan_get_heartbeat_cnt
     * 功能描述：调用此函数返回心跳包数量
     * 参数描述： 无
     * 返回值：   =0 无心跳包，>0 心跳包数量
     ***********************************************************************/
    public final int ts_scan_get_heartbeat_cnt( )  {
        return s_ucHeartbeatCnt;
    }

    // =========================== 签名认证 ============================
    /**********************************************************************
     * 函数名称：ts_scan_get_en_sign
     * 功能描述：查询设备使能安全认证标志
     * 参数描述： 无
     * 返回值： 返回设备签名认证标志，返回true表示使用签名认证，false表示签名认证未使能
     ***********************************************************************/
    public final boolean ts_scan_get_en_sign( )  {
        return s_uiEnSign;
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_en_sign
     * 功能描述：设置设备使能安全认证标志
     * 参数描述： uiEnSign=true使能安全认证，uiEnSign=false不使能安全认证
     * 返回值： 无
     ***********************************************************************/
    public final int ts_scan_set_en_sign(boolean uiEnSign) {
        // The flag is static, so it applies to all instances. It is read at connect time, to queue
        // the authentication request, and by the decode start and stop calls.
        s_uiEnSign = uiEnSign;
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_sign_auth_is_succ
     * 功能描述：获取安全认证是否成功
     * 参数描述： 无
     * 返回值： ret = true：安全认证成功，ret = false：安全认证未完成或失败
     ***********************************************************************/
    public final boolean ts_scan_get_sign_auth_is_succ( )  {
        return s_uiSignIsSucc;
    }



    //==============================设备管理================================/


    /**********************************************************************
     * 函数名称：ts_scan_get_device_state
     * 功能描述：获取状态
     * 参数描述：无
     * 返回值：  =0 设备有应答, <0 表示获取状态失败
     ***********************************************************************/
    public final int ts_scan_get_device_state( ) throws InterruptedException {

        // Succeeds only if a 0xA4 reply arrives within 500 ms; its content is not read here.
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_REQUEST_REVISION,(byte)0, null,0)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_REPLY_REVISION, null, 0, 500)) {
            return -1;
        }
        return 0;
    }

    /**********************************************************************
     * 函数名称：ts_scan_sw
     * 功能描述：关闭使能
     * 参数描述：ucEn == 0关闭 ，把扫描薯设置到OFF状态
     * 参数描述：ucEn != 0使能，把扫描薯设置到ON状态
     * 返回值：  =0 关闭使能成功，<0 关闭使能失败
     ***********************************************************************/
  public final int ts_scan_sw(byte ucEn ) throws InterruptedException {

        // Zero sends 0xEA and any other value sends 0xE9, each without data; the result is that of
        // the ACK wait.
        if (0 == ucEn) {
            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_SCAN_DISABLE,(byte)0, null,0);
        } else {
            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_SCAN_ENABLE,(byte)0, null,0);
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：  ts_scan_set_one_scan_time
     * 功能描述：  设置扫描薯的单次扫描扫描时间
     * 参数描述：  uctime  设置扫描薯的单次扫描扫描时间范围在5~255之间
     * 参数描述：  isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：    =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_one_scan_time(int uctime, byte isTemp) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        // Values outside 5 to 255 are refused before anything is queued. The payload is 0x00,
        // 0x88, time: 50 gives 00 88 32 in a 0xC6 short frame with length byte 7.
        if (uctime < 5 || uctime > 255)
            return -1;

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = 0x00;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x88;   //扫描薯 0x08  CUSTOM_PRAM_WIRELESS_PAIR_CONTROL
        ucCmdBuf[ucCmdBufLen++] = (byte)(uctime & 0xFF);

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND,ucState,  ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：  ts_scan_get_one_scan_time
     * 功能描述：  获取扫描薯的单次扫描扫描时间
     * 参数描述：  无
     * 返回值：    >=0 单次扫描扫描时间，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_one_scan_time( ) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // Asks for key 0x88. _hd_ts_wait_get_param checks that the reply echoes 0x88 and takes the
        // next byte. That byte is returned unsigned, so 200 stays 200 rather than -56.
        ucCmdBuf[ucCmdBufLen++] = (byte)0x88;   //扫描薯

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen) ) {
            return -1;
        }

        if( -1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam) ) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }


    // ============================获取ID信息=====================================/


    /**********************************************************************
     * 函数名称：ts_scan_get_product_id
     * 功能描述：获取产品ID信息
     * 参数描述：pSn：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  产品SN实际长度 ，<0 失败
     ***********************************************************************/
  public final int ts_scan_get_product_id(byte[] pSn, int usLen ) {
        // Copies the stored ID up to its first zero byte, cut to usLen, without adding a
        // terminator, and returns the number of bytes copied. Returns -1 until a connect has read
        // the product info.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucId);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucId, 0, pSn, 0, uiLenTemp);
        return uiLenTemp;
    }


    /**********************************************************************
     * 函数名称：ts_scan_get_hardware_version
     * 功能描述：获取硬件版本
     * 参数描述：phver：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  硬件版本实际长度 ，<0 失败
     ***********************************************************************/
  public final int ts_scan_get_hardware_version(byte[] phver, int usLen )  {
        // Same copy rules as ts_scan_get_product_id, applied to the hardware version, which holds
        // at most 15 bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucHVer);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucHVer, 0, phver, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_product_date
     * 功能描述：获取烧录时间信息
     * 参数描述：pdata：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  返回烧录信息长度，<0 失败
     ***********************************************************************/
  public final int ts_scan_get_product_date(byte[] pdata, int usLen )  {
        // Same copy rules, applied to the product date, which holds at most 10 bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucDate);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucDate, 0, pdata, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_custom_name
     * 功能描述：获取产品客户名
     * 参数描述：pName：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  返回产品名实际长度 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_custom_name(byte[] pName, int usLen )  {
        // Same copy rules, applied to the custom name, whose buffer holds up to 254 text bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucCutName);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucCutName, 0, pName, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_custom_id
     * 功能描述：获取客户ID信息
     * 参数描述：pSn：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  产品SN实际长度 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_custom_id(byte[] pSn, int usLen )  {
        // Same copy rules, applied to the custom ID, which holds up to 254 bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucCutID);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucCutID, 0, pSn, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_custom_date
     * 功能描述：获取用户烧录时间信息
     * 参数描述：pdata：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  返回烧录信息长度，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_custom_date(byte[] pdata, int usLen )  {
        // Same copy rules, applied to the custom date, which holds up to 254 bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucCutDate);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucCutDate, 0, pdata, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_product_name
     * 功能描述：获取产品名
     * 参数描述：pName：用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  返回产品名实际长度 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_product_name(byte[] pName, int usLen )  {
        // Same copy rules, applied to the product name, which holds at most 15 bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucName);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucName, 0, pName, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_firmware_version
     * 功能描述：获取固件版本信息
     * 参数描述：pVer: 用户接收缓冲区
     * 参数描述：usLen:缓冲区最大长度
     * 返回值：  产品软件版本实际长度 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_firmware_version(byte[] pVer, int usLen )  {
        // Same copy rules, applied to the firmware version, which holds at most 15 bytes.
        if (!s_tProductInfo.isValid) {
            return -1;
        }
        int uiLenTemp = strlen(s_tProductInfo.ucFVer);
        if (uiLenTemp > usLen) {
            uiLenTemp = usLen;
        }
        System.arraycopy(s_tProductInfo.ucFVer, 0, pVer, 0, uiLenTemp);
        return uiLenTemp;
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_complex_sn
     * 功能描述：获取产品名和SN信息
     * 参数描述：pCplSn: 用户接收缓冲区
     * 参数描述：usLen的最大缓冲区长度
     * 返回值：  返回产品名和SN号实际总长度 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_complex_sn(byte[] pCplSn, int usLen )  {
        // Joins the product name and ID. Any value whose first four bytes are NULL (the
        // placeholder written for an empty field) is treated as empty. For example, name ABC and
        // ID 123 give ABC123 and return 6; if both are empty, the result is NULL and 4.
        byte[] bNULL = {'N', 'U', 'L', 'L'};
        if ( ! s_tProductInfo.isValid) {
            return -1;
        }

        int uiNameLen = strlen(s_tProductInfo.ucName);
        int uiSnLen = strlen(s_tProductInfo.ucId);
        int i;

        for (i = 0; i < 4 && s_tProductInfo.ucName[i] == bNULL[i]; i++) {
            ;
        }

        if (i >= 4) {
            uiNameLen = 0;
        }

        for (i = 0; i < 4 && s_tProductInfo.ucId[i] == bNULL[i]; i++) {
            ;
        }

        if (i >= 4) {
            uiSnLen = 0;
        }

        int uiLenTemp = uiNameLen + uiSnLen;

        // A buffer too short for the whole result gets nothing and -2, unlike the single-field
        // getters, which truncate.
        if (uiLenTemp > usLen) {
            return -2;
        }

        if (0 < uiNameLen) {
            System.arraycopy(s_tProductInfo.ucName, 0, pCplSn, 0, uiNameLen);
        }

        if (0 < uiSnLen) {
            System.arraycopy(s_tProductInfo.ucId, 0, pCplSn, uiNameLen, uiSnLen);
        }

        if (0 == uiNameLen && 0 == uiSnLen) {
            uiLenTemp = 4;
            if (uiLenTemp > usLen) {
                return -2;
            }
            System.arraycopy(bNULL, 0, pCplSn, 0, uiLenTemp);
        }
        return uiLenTemp;
    }

    //===============================触发模式===========================================/

    /**********************************************************************
     * 函数名称：ts_scan_set_trigger_mode
     * 功能描述：设置触发模式
     * 参数描述：ucMode 取值范围在0-6
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_set_trigger_mode(byte ucMode, byte isTemp ) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        // Modes 7 and above are refused. Accepted modes are translated to device codes, so 5 goes
        // out as 10.
        if(ucMode >= DB_TRIGGER_MODE_E.DB_TRIGGER_M_MAX ) {
            return -1;
        }

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0x8A; //触发模式  //扫描薯 0x0A         CUSTOM_PRAM_RESERVE_ZONE_11				0x8A
        // The payload is FF 8A code, so host mode 2 yields FF 8A 04.
        ucCmdBuf[ucCmdBufLen++] = _hd_ts_trigger_mode_db_to_se955(ucMode);

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_trigger_mode
     * 功能描述：获取当前触发模式
     * 参数描述：无
     * 返回值：  >=0x00 触发模式 ，<0 失败
     ***********************************************************************/
  public final int ts_scan_get_trigger_mode( ) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // Reads key 0x8A and maps the device code back to the host number; a code with no host
        // counterpart comes back as 0, and a failed read gives -1.
        ucCmdBuf[ucCmdBufLen++] = (byte)0x8A;   //扫描薯   CUSTOM_PRAM_RESERVE_ZONE_11				0x8A

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return _hd_ts_trigger_mode_se955_to_db(ucParam[0]);
    }
    // =========================== 通信模式 ============================

    /**********************************************************************
     * 函数名称：ts_scan_set_comm_mode
     * 功能描述：设置工作模式
     * 参数描述：ucMode 取值范围在0-14
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_set_comm_mode(byte ucMode, byte isTemp )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        // Modes 15 and above are refused. The payload is FF F2 01 mode, so a read must echo both
        // key bytes F2 01.
        if(ucMode >= DB_COMM_MODE_E.DB_COMM_M_MAX ) {
            return -1;
        }

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;   //扫描薯 0x02  0xF2  DBT_PERIPHERAL_SWITCH

        ucCmdBuf[ucCmdBufLen++] = 0x01;
        ucCmdBuf[ucCmdBufLen++] = ucMode;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_comm_mode
     * 功能描述：返回当前工作模式
     * 参数描述：无
     * 返回值：  >=0x00 工作模式 ，<0 失败
     ***********************************************************************/
  public final int ts_scan_get_comm_mode( ) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // Both key bytes are sent, so _hd_ts_wait_get_param compares two echoed bytes and takes
        // the third reply byte as the value.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x01;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }


    /**********************************************************************
     * 函数名称：ts_scan_kbw_enable
     * 功能描述：设置键盘模式ENABLE/DISABLE
     * 参数描述：ucEn =0 关闭，非0 使能
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_kbw_enable( byte ucEn ) throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        // Zero sends 0x02 and any other value sends 0x03, as the single data byte of a 0x54 frame.
        if (0 == ucEn) {
            ucCmdBuf[ucCmdBufLen++] = 0x02;
        } else {
            ucCmdBuf[ucCmdBufLen++] = 0x03;
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_USB_KBW_HID_SWITCH, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_custom_data_write
     * 功能描述：写入用户区数据
     * 参数描述：pbuf = null usBufLen忽略
     * 参数描述：uiBufLen 数据长度，超过DB_CUSTOM_DATA_MAX_LEN时截断
     * 返回值：  =0 写入成功，<0 写入失败
     ***********************************************************************/
    public final int ts_scan_custom_data_write(byte[] pBuf, int uiBufLen) throws InterruptedException {

        // A null buffer is allowed only with length 0, which queues an empty save.
        if ((0 != uiBufLen) && (null == pBuf)) {
            return -1;
        }

        // Lengths above 2048 are cut to 2048 rather than refused. 0x97 uses the extended layout,
        // so 2048 bytes give a length field of 7 + 2048 = 0x0807.
        if (uiBufLen > DB_CUSTOM_DATA_MAX_LEN) {
            uiBufLen = DB_CUSTOM_DATA_MAX_LEN;
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE, (byte)0, pBuf, uiBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_custom_data_read
     * 功能描述：读用户区数据
     * 参数描述：pBuf：接收缓冲区指针
     * 参数描述：uiBufLen接收数据的长度
     * 返回值：=-1： 读取为空或失败
     * 返回值：>-1：实际获取的数据长度
     ***********************************************************************/
    public final int ts_scan_custom_data_read(byte[] pBuf, int uiBufLen ) throws InterruptedException {

        // Sends a 0x98 request without data and waits 300 ms for a 0x97 frame. The whole data part
        // is stored and up to uiBufLen bytes are copied, so the result is min(uiBufLen, received
        // length).
        if (null == pBuf) {
            return -1;
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_LOAD, (byte)0, null, 0)) {
            return -1;
        }

        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE, pBuf, uiBufLen, 300);
    }


    /**********************************************************************
     * 函数名称：ts_scan_set_light_mode
     * 功能描述：设置指示灯常亮、常灭、正常闪烁模式，针对aim指示灯和红绿灯
     * 参数描述：ucMode 取值范围在0-2
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_set_light_mode(byte ucMode, byte isTemp )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        // Modes 3 and above are refused; the payload is FF F2 02 mode.
        if(ucMode >= DB_LED_STATE_E.DB_LED_S_MAX) {
            return -1;
        }

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;   //扫描薯 0x02   CMD_TYPE_AIM_ACTIVE
        ucCmdBuf[ucCmdBufLen++] = 0x02;
        ucCmdBuf[ucCmdBufLen++] = ucMode;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_light_mode
     * 功能描述：返回当前指示灯设置模式
     * 参数描述：无
     * 返回值：  >=0x00 指示灯设置模式 ，<0 失败
     ***********************************************************************/
  public final int ts_scan_get_light_mode( ) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // Key bytes F2 02, read back the same way as the comm mode.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x02;


        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }


    /**********************************************************************
     * 函数名称：ts_scan_beep_play
     * 功能描述：蜂鸣播放扫描薯的开关
     * 参数描述：ucMode 蜂鸣模式
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_beep_play( byte ucMode) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        // Zero sends the byte 0x01 and any other value sends 0x00, as the data of a 0xE6 frame.
        if (0 == ucMode) {
            ucCmdBuf[ucCmdBufLen++] = 0x01;
        } else {
            ucCmdBuf[ucCmdBufLen++] = 0x00;
        }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_BEEP, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_play_voice
     * 功能描述：播放语音
     * 参数描述：pBuf 语音数据，usLen 数据长度
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_play_voice(byte[] pBuf, int usLen) throws InterruptedException {

        // pBuf and usLen reach the queue unchanged, so a null buffer with a nonzero length, or a
        // length above 0xF800, fails there with -1. The ACK wait lasts 5000 ms.
        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_DATA, (byte)0,  pBuf, usLen )) {
            return -1;
        }
        return _hd_ts_wait_reply( CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, null, 0, 5000);
    }


    //===========前缀配置======================
    /**********************************************************************
     * 函数名称：ts_scan_set_Prefix
     * 功能描述：设置前缀
     * 参数描述：pBuf 前缀内容
     * 参数描述：usLen 数据长度，最大长度为10个字符
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
  public final int ts_scan_set_Prefix(byte[] pBuf, int usLen,  byte isTemp) throws InterruptedException {

    byte[] ucCmdBuf = new byte[128];
    int ucCmdBufLen = 0;
    byte ucState;

        if (null == pBuf) {
            return -1;

        }

        // 1 to 10 bytes are accepted. The payload is 00 F8 14 followed by the prefix, so 3 prefix
        // bytes make a 6-byte payload and a short-frame length byte of 10.
        if (usLen <= 0 || usLen > 10) {
            return -1;
        }

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = 0x00; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;   //扫描薯
        ucCmdBuf[ucCmdBufLen++] = 0x14;

        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_Prefix
     * 功能描述：获取前缀
     * 参数描述：pBuf:前缀内容
     * 参数描述：usLen：缓冲区最大长度
     * 返回值：=-1 ： 读取为空或失败
     * 返回值：>-1：实际获取的前缀长度
     ***********************************************************************/
  public final int ts_scan_get_Prefix(byte[] pBuf, int usLen ) throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        if (null == pBuf) {
            return -1;

        }

        if (usLen <= 0) {
            return -1;
        }

        // Requests the long parameter F8 14; the answer comes as a 0xC6 frame.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;   //扫描薯
        ucCmdBuf[ucCmdBufLen++] = 0x14;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        ucCmdBuf = new byte[64];
        // Up to 64 reply bytes are taken. The first two are the echoed key F8 14, so the prefix
        // starts at index 2, and a reply of 2 bytes or fewer counts as empty.
        int ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <= 2){
            return -1;
        }

        // For example, 7 reply bytes hold a 5-byte prefix; with usLen 3, only the first 3 bytes
        // are copied and 3 is returned.
        int uilentmp= (usLen > (ilen-2)) ? (ilen-2) : usLen;
        System.arraycopy(ucCmdBuf, 2, pBuf, 0, uilentmp);
        return uilentmp;
    }

    //===========后缀配置======================

    /**********************************************************************
     * 函数名称：ts_scan_set_Suffix
     * 功能描述：设置后缀
     * 参数描述：pBuf:后缀内容
     * 参数描述：usLen ：长度，最大长度为10个字符
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_Suffix(byte[] pBuf, int usLen,  byte isTemp )  throws InterruptedException {

        byte[] ucCmdBuf = new byte[128];
        int ucCmdBufLen = 0;
        byte ucState;

        // Same layout as the prefix but with key 0x15: 00 F8 15 followed by 1 to 10 bytes.
        if ( usLen <= 0 || usLen > 10) {
            return -1;
        }

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = 0x00; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;   //扫描薯
        ucCmdBuf[ucCmdBufLen++] = 0x15;

        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }


    /**********************************************************************
     * 函数名称：ts_scan_get_Suffix
     * 功能描述：获取后缀
     * 参数描述：pBuf:后缀内容
     * 参数描述：usLen：缓冲区最大长度
     * 返回值：=-1： 读取为空或失败
     * 返回值：>-1：实际获取的后缀长度
     ***********************************************************************/
  public final int ts_scan_get_Suffix(byte[] pBuf, int usLen ) throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        if (null == pBuf) {
            return -1;

        }

        if (usLen <= 0) {
            return -1;
        }

        // Same reply handling as ts_scan_get_Prefix, using key F8 15.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;   //扫描薯
        ucCmdBuf[ucCmdBufLen++] = 0x15;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        ucCmdBuf = new byte[64];
        int ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <= 2){
            return -1;
        }

        int uilentmp= (usLen > (ilen-2)) ? (ilen-2) : usLen;
        System.arraycopy(ucCmdBuf, 2, pBuf, 0, uilentmp);
        return uilentmp;
    }

    //========================RS485 NET MODE=============================/

    /**********************************************************************
     * 函数名称：ts_scan_get_fixe_rn_add_decode_data
     * 功能描述：定点请求rs485设备信息
     * 参数描述：  usrndeviceadd：需要请求设备的地址
     * 返回值：=0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_fixe_rn_add_decode_data(int usrndeviceadd )  throws InterruptedException {

        // Works only in network mode. The target address is stored before queuing, because the
        // send thread reads s_usRnCutSendDeviceAdd when it frames the command. Then up to 2000 ms
        // are spent waiting for that device's ACK.
        if(!s_ucRs485NetMode){
            return -1;
        }

        s_usRnCutSendDeviceAdd = usrndeviceadd;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_REQUEST_DECODE_DATA,  (byte)0, null, 0)) {
            return -1;
        }
        return _ts_rn_wait_ack(usrndeviceadd);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_rs485_net_mode
     * 功能描述：设置网络模式或者一般模式
     * 参数描述：  ucmode=0，一般模式，ucmode=1网络模式
     * 返回值：=0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_rs485_net_mode( byte ucmode )  {

        // Any nonzero value enables network mode. Both threads read the flag live, so bytes
        // already buffered and commands already queued are handled under the new mode.
        s_ucRs485NetMode = (0 != ucmode);

        return 0;
    }

    //================================详细通信演示举例=========================

    /**********************************************************************
     * 函数名称：ts_scan_set_packet_format
     * 功能描述：设置串口数据包格式
     * 参数描述：ucFormat 1：格式一 0：格式二
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_packet_format(byte ucFormat, byte isTemp )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xEE;   // 0x01   CUSTOM_PARA_ITEM_PACKET_FORMAT
        // The payload is FF EE format. Connect and disconnect setup write the same key with 0x01
        // and 0x00.
        ucCmdBuf[ucCmdBufLen++] = ucFormat;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_packet_format
     * 功能描述：返回当前数据包格式设置
     * 参数描述：无
     * 返回值：  >=0x00 数据包格式 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_packet_format( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[256];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // A single key byte, 0xEE, so the value is the second byte of the echoed reply.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xEE;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_work_mode
     * 功能描述：设置NFC工作模式
     * 参数描述：ucMode 1：主动模式 0：被动模式
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_work_mode(byte ucMode, byte isTemp )  throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
            ucState = 0x08;        //掉电非易失性写内存和flash
        } else {
            ucState = 0x00;        //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;      /* NFC设置工作模式 */
        // The payload is FF F6 28 mode; ts_scan_get_nfc_work_mode reads it back with F6 28.
        ucCmdBuf[ucCmdBufLen++] = 0x28;
        ucCmdBuf[ucCmdBufLen++] = ucMode;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_work_mode
     * 功能描述：获取NFC工作模式
     * 参数描述：无
     * 返回值：  >=0x00 工作模式 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_nfc_work_mode( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // Reads key F6 28; the value comes back unsigned.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x28;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_id_format
     * 功能描述：设置NFC卡号格式
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 参数描述：ucFormat 0x00: 原始数据输出
     * 参数描述  0x01: 字节序不变输出十进制数据
     * 参数描述  0x02: 字节序反转后输出十进制数据
     * 参数描述  0x03: 字符串
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_id_format(byte ucFormat, byte isTemp )  throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
            ucState = 0x08;        //掉电非易失性写内存和flash
        } else {
            ucState = 0x00;        //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;      /* NFC卡号格式 */
        // The payload is FF F2 DD format; the format byte is passed through without a range check.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xDD;
        ucCmdBuf[ucCmdBufLen++] = ucFormat;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_id_format
     * 功能描述：获取NFC卡号格式
     * 参数描述：无
     * 返回值：  >=0x00 卡号格式 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_nfc_id_format( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        // Key F2 DD, as written by ts_scan_set_nfc_id_format.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;
        ucCmdBuf[ucCmdBufLen++] = (byte)0xDD;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_data_format
     * 功能描述：NFC数据格式
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 参数描述：ucFormat 0x00: 原始方式
     * 参数描述  0x01: 十进制输出
     * 参数描述  0x02: 十六进制输出
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_data_format(byte ucFormat, byte isTemp )  throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
            ucState = 0x08;        //掉电非易失性写内存和flash
        } else {
            ucState = 0x00;        //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;      /* NFC数据格式 */
        // The payload is FF F6 31 format, read back with the same two key bytes.
        ucCmdBuf[ucCmdBufLen++] = 0x31;
        ucCmdBuf[ucCmdBufLen++] = ucFormat;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_data_format
     * 功能描述：获取NFC解码后数据格式
     * 参数描述：无
     * 返回值：  >=0x00 数据格式 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_nfc_data_format( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x31;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_block_num
     * 功能描述：设置默认读取的卡页数
     * 参数描述：ucBlock：读取页数
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_block_num(byte ucBlock, byte isTemp )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
            ucState = 0x08;        //掉电非易失性写内存和flash
        } else {
            ucState = 0x00;        //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;      /* NFC读取页数 */
        // The payload is FF F6 22 followed by the block count, read back by
        // ts_scan_get_nfc_block_num.
        ucCmdBuf[ucCmdBufLen++] = 0x22;
        ucCmdBuf[ucCmdBufLen++] = ucBlock;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_block_num
     * 功能描述：获取默认读取的卡页数
     * 参数描述：无
     * 返回值：  >=0x00 卡页数 ，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_nfc_block_num( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        byte ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x22;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_key_type
     * 功能描述：密钥类型
     * 参数描述：ucKeyType 0:A密钥， 1:B密钥
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_key_type(byte ucKeyType, byte isTemp )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
            ucState = 0x08;        //掉电非易失性写内存和flash
        } else {
            ucState = 0x00;        //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;      /* NFC密钥类型 */
        // The payload is FF F6 23 key type; nothing here limits the value to 0 or 1.
        ucCmdBuf[ucCmdBufLen++] = 0x23;
        ucCmdBuf[ucCmdBufLen++] = ucKeyType;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_key_type
     * 功能描述：获取密钥类型
     * 参数描述：无
     * 返回值：  >=0x00  0:A密钥， 1:B密钥，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_nfc_key_type( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x23;


        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
            return -1;
        }

        return (ucParam[0] & 0xFF);
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_key_a
     * 功能描述：写入6个字节的A密钥
     * 参数描述：pBuf=6字节A密钥
     * 参数描述：usLen 密钥长度
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_key_a(byte[] pBuf, int usLen, byte isTemp )  throws InterruptedException {

        byte[] ucCmdBuf = new byte[128];
        int ucCmdBufLen = 0;
        byte ucState;

        if (null == pBuf) {
            return -1;
        }

        // Exactly 6 key bytes are accepted. They follow FF F8 01 in a long parameter write, giving
        // a 9-byte payload and a short-frame length byte of 13.
        if (usLen != DB_NFC_KEY_LEN) {
            return -1;
        }

        if (0 == isTemp) {
            ucState = 0x08; //掉电非易失性写内存和flash
        } else {
            ucState = 0x00; //写温时内存不写flash
        }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;
        ucCmdBuf[ucCmdBufLen++] = 0x01;

        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_key_a
     * 功能描述：获取NFC密钥A
     * 参数描述：pBuf：用于接收A密钥缓存的首地
     * 参数描述：usLen
     * 返回值：=-1： 密钥读取失败
     * 返回值：>-0：实际获取的密钥长度
     ***********************************************************************/
    public final int ts_scan_get_nfc_key_a( byte[] pBuf, int usLen ) throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        if (null == pBuf) {
            return -1;

        }

        if (usLen <= 0) {
            return -1;
        }

        // Reads long parameter F8 01. As with the prefix, two echoed key bytes come before the
        // key, so a full 6-byte key needs 8 reply bytes.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;
        ucCmdBuf[ucCmdBufLen++] = 0x01;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
            return -1;
        }

        ucCmdBuf = new byte[64];
        int ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <= 2){
            return -1;
        }

        int uilentmp= (usLen > (ilen-2)) ? (ilen-2) : usLen;
        System.arraycopy(ucCmdBuf, 2, pBuf, 0, uilentmp);
        return uilentmp;

    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_key_b
     * 功能描述：写入6个字节的B密钥
     * 参数描述：pBuf=6字节B密钥
     * 参数描述：usLen 密钥长度
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值：  =0 成功，<0 失败
     ***********************************************************************/
    public final int  ts_scan_set_nfc_key_b(byte[] pBuf, int usLen, byte isTemp )  throws InterruptedException {

        byte[] ucCmdBuf = new byte[128];
        int ucCmdBufLen = 0;
        byte ucState;

        if (null == pBuf) {
        return -1;
    }

        // Same checks and layout as key A, but with key byte 0x02: FF F8 02 followed by 6 bytes.
        if (usLen != DB_NFC_KEY_LEN) {
        return -1;
    }

        if (0 == isTemp) {
        ucState = 0x08; //掉电非易失性写内存和flash
    } else {
        ucState = 0x00; //写温时内存不写flash
    }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;
        ucCmdBuf[ucCmdBufLen++] = 0x02;

        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, usLen);
        ucCmdBufLen += usLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
        return -1;
    }

        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_key_b
     * 功能描述：获取NFC密钥B
     * 参数描述：pBuf：用于接收B密钥缓存的首地
     * 参数描述：usLen
     * 返回值：=-1： 密钥读取失败
     * 返回值：>-0：实际获取的密钥长度
     ***********************************************************************/
    public final int ts_scan_get_nfc_key_b( byte[] pBuf, int usLen ) throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        if (null == pBuf) {
        return -1;

    }

        if (usLen <= 0) {
        return -1;
    }

        // Reads F8 02 and strips the two echoed key bytes, as ts_scan_get_nfc_key_a does.
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF8;
        ucCmdBuf[ucCmdBufLen++] = 0x02;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_LONG_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
        return -1;
    }

        ucCmdBuf = new byte[64];
        int ilen = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 64, 500);

        if(ilen <= 2){
        return -1;
    }

        int uilentmp= (usLen > (ilen-2)) ? (ilen-2) : usLen;
        System.arraycopy(ucCmdBuf, 2, pBuf, 0, uilentmp);
        return uilentmp;

    }



    /**********************************************************************
     * 函数名称：ts_scan_nfc_cmd_read_data
     * 功能描述：读 NFC数据
     * 参数描述：ucReadType: 读类型，
     * 参数描述            1: 读ID 前4个字节
     *                   2: 读ID 前7个字节
     *                   3: 读ID 前10个字节
     *                   16: 读块N数据 N为0~DB_NFC_MAX_BLOCK_SIZE
     * 参数描述：pBuf：读取缓存的首地址
     * 参数描述：uiBufLen
     * 返回值：=-1： 读取失败
     * 返回值：>-1：实际获取的数据长度
     ***********************************************************************/
    public final int ts_scan_nfc_cmd_read_data(byte ucReadType, byte[] pBuf, int uiBufLen) throws InterruptedException {

        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        if (null == pBuf) {
        return -1;
    }

        // The read type is the only data byte of a 0xA5 frame. The whole 0xA6 data part is stored,
        // and up to uiBufLen bytes are copied if it arrives within 300 ms.
        ucCmdBuf[ucCmdBufLen++] = ucReadType;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_READ, (byte)0, ucCmdBuf, ucCmdBufLen)) {
        return -1;
    }

        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_REPLY, pBuf, uiBufLen, 300);
    }

    /**********************************************************************
     * 函数名称：ts_scan_nfc_block_data_write
     * 功能描述：块写 NFC数据
     * 参数描述：pBuf：写缓存的首地址
     * 参数描述：uiBufLen：写入数据长度
     * 返回值： =0   写入成功，<0 写入失败
     ***********************************************************************/
    public final int ts_scan_nfc_block_data_write(byte[] pBuf, int uiBufLen) throws InterruptedException {

        // Exactly 16 bytes, sent as the raw data of a 0xA7 frame with no extra header.
        if ( (DB_NFC_BLOCK_DATA_LEN != uiBufLen) || (null == pBuf)) {
        return -1;
    }

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_WRITE, (byte)0, pBuf, uiBufLen)) {
        return -1;
    }

        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_set_nfc_en_write_ctrl
     * 功能描述：使能NFC写功能
     * 参数描述：ucEnable:0: 禁止写功能，扫描薯不具备擦除、写功能
     * 参数描述   非0: 使能写功能
     * 参数描述：isTemp 温时标志，isTemp=0 掉电非易失性写内存和flash，非0 写温时内存不写flash
     * 返回值： =0   成功，<0 失败
     ***********************************************************************/
    public final int ts_scan_set_nfc_en_write_ctrl( byte ucEnable , byte isTemp )  throws InterruptedException {


        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte ucState;

        if (0 == isTemp) {
        ucState = 0x08;        //掉电非易失性写内存和flash
    } else {
        ucState = 0x00;        //写温时内存不写flash
    }

        ucCmdBuf[ucCmdBufLen++] = (byte)0xFF; //介质型号选择
        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;      /* NFC写控制 */
        // The payload is FF F6 53 followed by the flag, read back by
        // ts_scan_get_nfc_en_write_ctrl.
        ucCmdBuf[ucCmdBufLen++] = 0x53;
        ucCmdBuf[ucCmdBufLen++] = ucEnable;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen)) {
        return -1;
    }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_get_nfc_en_write_ctrl
     * 功能描述：获取写控制
     * 参数描述：无
     * 返回值：  >=0x00  0:禁止写功能， 1:使能写功能，<0 失败
     ***********************************************************************/
    public final int ts_scan_get_nfc_en_write_ctrl( )  throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;
        byte[] ucParam = new byte[8];

        ucCmdBuf[ucCmdBufLen++] = (byte)0xF6;
        ucCmdBuf[ucCmdBufLen++] = (byte)0x53;


        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucCmdBuf, ucCmdBufLen)) {
        return -1;
    }

        if (-1 == _hd_ts_wait_get_param(ucCmdBuf, ucCmdBufLen, ucParam)) {
        return -1;
    }

        return (ucParam[0] & 0xFF);
    }


    /**********************************************************************
     * 函数名称：ts_scan_nfc_change_mf1_key
     * 功能描述： 写MF1密钥
     * 参数描述：ucKeyType:密钥类型，0：密钥A， 1:密钥B， 2:密钥A+B
     * 参数描述：pBuf：密钥缓存的首地址
     * 参数描述：uiBufLen：密钥长度
     * 返回值： =0   写入成功，<0 写入失败
     ***********************************************************************/
    public final int ts_scan_nfc_change_mf1_key( byte ucKeyType, byte[] pBuf, int uiBufLen) throws InterruptedException {
        byte[] ucCmdBuf = new byte[64];
        int ucCmdBufLen = 0;

        // Types above 2 are refused. Type 0 or 1 needs 6 key bytes and type 2 needs 12. The
        // payload is the type byte followed by the key, so type 2 gives 13 bytes.
        if (ucKeyType > 0x02 ) {
        return -1;
    }

        if (null == pBuf) {
        return -1;
    }

        if (ucKeyType == 0x00 && uiBufLen != DB_NFC_KEY_LEN ) {
        return -1;
    }

        if (ucKeyType == 0x01 && uiBufLen != DB_NFC_KEY_LEN ) {
        return -1;
    }

        if (ucKeyType == 0x02 && uiBufLen != (DB_NFC_KEY_LEN*2)) {
        return -1;
    }

        ucCmdBuf[ucCmdBufLen++] = ucKeyType;
        System.arraycopy(pBuf, 0, ucCmdBuf, ucCmdBufLen, uiBufLen);
        ucCmdBufLen += uiBufLen;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_KEY, (byte)0,  ucCmdBuf, ucCmdBufLen )) {
        return -1;
    }
        return _hd_ts_wait_ack();
    }

    /**********************************************************************
     * 函数名称：ts_scan_decode_status_request
     * 功能描述： 状态查询
     * 参数描述：无
     * 返回值： >=0 状态值，<0 失败
     ***********************************************************************/
	public final int ts_scan_decode_status_request( ) throws InterruptedException {
		// Copies only one byte of the 0xA8 reply and returns it unsigned; -1 means no reply
		// arrived within 300 ms.
		byte[] pBuf = new byte[64];

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_REQUEST_DECODE_STATUS, (byte)0, null, 0)) {
        return -1;
    }

        int iLenTemp = _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_REPLY_DECODE_STATUS, pBuf, 1, 300);

        if (iLenTemp != -1) {
        iLenTemp = (pBuf[0] & 0xFF);
    }

        return iLenTemp;
    }


    /***************************************Private Function***************************************/
  private int strlen(byte[] ucbuf) {
        // Counts the bytes before the first zero, or returns the whole array length if there is
        // none. The product info buffers rely on this, since they are zero-filled.
        int i;

        for (i = 0; i < ucbuf.length; i++) {
            if (ucbuf[i] == 0) {
                return i;
            }
        }

        return i;
    }
  /**
   * Maps host trigger numbers 0 to 6 onto device codes 0, 2, 4, 9, 8, 10, 11 in that order; any
   * other value falls back to level mode 0. The codes are not in rising order: host 3 becomes 9
   * and host 4 becomes 8.
   */
  private byte _hd_ts_trigger_mode_db_to_se955( byte ucDbMode ) {

        if( 0 == ucDbMode ) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL;
        }
        if(1 == ucDbMode ) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_PULSE;
        }
        if(2 == ucDbMode) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_CONTINUOUS;
        }
        if(3 == ucDbMode ) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_AUTOSENS;
        }
        if(4 == ucDbMode ) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_HOST;
        }
        if(5 == ucDbMode ) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_CONTINUOUS;
        }
        if(6 == ucDbMode ) {
            return CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_AUTOSENS;
        }

        return CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL;
    }
  /**
   * Inverse of _hd_ts_trigger_mode_db_to_se955. A device code it does not know, such as 7, becomes
   * 0.
   */
  private byte _hd_ts_trigger_mode_se955_to_db( byte ucSe955Mode ) {

        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL == ucSe955Mode ) {
            return 0;
        }
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_PULSE == ucSe955Mode ) {
            return 1;
        }
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_CONTINUOUS == ucSe955Mode ) {
            return 2;
        }
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_HOST == ucSe955Mode ) {
            return 4;
        }
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_AUTOSENS == ucSe955Mode ) {
            return 3;
        }
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_CONTINUOUS == ucSe955Mode ) {
            return 5;
        }
        if(CTS_TRIGGER_MODE_E.TRIGGER_MODE_KEY_AUTOSENS == ucSe955Mode ) {
            return 6;
        }

        return CTS_TRIGGER_MODE_E.TRIGGER_MODE_LEVEL;
    }
    /**
     * Waits up to 500 ms (100 polls of 5 ms) for an ACK; returns 0 on ACK and -1 on NAK or
     * timeout.
     */
    private int _hd_ts_wait_ack( ) throws InterruptedException {
        return _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, null, 0, 500);
    }

  /**
   * Matches a parameter reply against the request key. It waits 500 ms for a 0xC6 frame and takes
   * the first three stored bytes. The first usLen of them must equal pBuf, and the byte after them
   * goes to pParam[0]. For example, request F2 01 with reply F2 01 05 gives 5.
   */
  private int _hd_ts_wait_get_param(byte[] pBuf, int usLen , byte[] pParam) throws InterruptedException{
        byte[] ucCmdBuf = new byte[8];

        if (pBuf == null || 0 == usLen) {
        return -1;
    }

        // The wait result is not checked. After a timeout the local buffer stays zero; every key
        // sent through here starts with a nonzero byte, so the comparison below then returns -1.
        _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucCmdBuf, 3, 500);

        for (int i1 =0; i1 < usLen; i1++) {
        if (ucCmdBuf[i1] != pBuf[i1]) {
        return -1;
    }
    }

        // Only three reply bytes were copied, so usLen must be 1 or 2 for this index to hold reply
        // data.
        pParam[0] = ucCmdBuf[usLen];
        return 0;
    }
  private void _hd_ts_scan_set_sign_auth_is_succ( boolean uiSignSucc ) {
        s_uiSignIsSucc = uiSignSucc;
    }

    private boolean _hd_ts_scan_get_sign_auth_is_succ( ) {
        return s_uiSignIsSucc != false;
    }

    private void _hd_ts_set_printf(boolean flag){
        ts_debuf = flag;
    }

    private boolean _hd_ts_get_printf(){
        return ts_debuf;
    }

  /**
   * Reads the device's text identity block and fills a fresh DB_PRODUCT_INFO_T. Each field is the
   * text after its label up to the next CR LF. An empty value is stored as NULL, values are cut to
   * the field size minus one, and isValid turns true only at the end.
   */
  private int _hd_ts_get_product_all_info( ) throws InterruptedException {
        byte[] ucBuf = new byte[4096];
        byte[] bNULL = {'N', 'U', 'L', 'L'};
        int ucCmdBufLen = 0;

        String DB_PRODUCT_NAME_STRING = "Product Name:";
        String DB_PRODUCT_ID_STRING = "Product ID:";
        String DB_PRODUCT_DATE_STRING = "Product Date:";

        String DB_CUSTOM_NAME_STRING = "Custom Name:";
        String DB_CUSTOM_ID_STRING = "Custom ID:";
        String DB_CUSTOM_DATE_STRING = "Custom Date:";

        String DB_PRODUCT_HVER_STRING = "Hardware version:";
        String DB_PRODUCT_FVER_STRING = "Firmware version:";
        String DB_PRODUCT_END_STRING = "\r\n";
        int usLen = 1024;

        // Request key F4 07. The reply is a 0xC6 frame whose text may fill up to 4095 bytes of
        // ucBuf.
        ucBuf[ucCmdBufLen++] = (byte)0xF4;
        ucBuf[ucCmdBufLen++] = (byte)0x07;

        if (-1 == _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_REQUEST, (byte)0, ucBuf, ucCmdBufLen)) {
        return -1;
    }

        if (-1 == _hd_ts_wait_reply(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucBuf,ucBuf.length-1,1000)) {
        return -1;
    }

        // The stored reply length can exceed what was copied into ucBuf, so it is capped at the
        // buffer size.
        int uilen = _hd_ts_get_wait_reply_len();

        if (uilen > 4096) {
        uilen = 4096;
    }

        int usTempInfoLen = 0;
        // A new object replaces the old one, so no value from an earlier device survives, and
        // isValid stays false until parsing ends.
        s_tProductInfo = new DB_PRODUCT_INFO_T();
        // The budget starts at 2 and grows by each stored value's length. A field whose length
        // would push the total past 1024 is left empty.
        usTempInfoLen += 2;
        // For example, if Product Name:ABC and a CR LF are found at index i, the copy starts at i
        // + 13. The CR LF sits at offset 3, so ucName becomes ABC and the budget grows by 3.
        int Indexs = strstr(ucBuf, DB_PRODUCT_NAME_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_PRODUCT_NAME_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_PRODUCT_NAME_STRING.length(), pInfoStart, 0, uilen - DB_PRODUCT_NAME_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());
            if(Indexe >= 0) {
                int usTempLen = Indexe;

                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucName, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucName, 0, Math.min(usTempLen, s_tProductInfo.ucName.length - 1));
                    }
                    usTempInfoLen += usTempLen;
                }
            }
        }

        // Same steps for the product ID, which keeps at most 15 bytes.
        Indexs = strstr(ucBuf, DB_PRODUCT_ID_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_PRODUCT_ID_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_PRODUCT_ID_STRING.length(), pInfoStart, 0, uilen - DB_PRODUCT_ID_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucId, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucId, 0, Math.min(usTempLen, s_tProductInfo.ucId.length - 1));
                    }

                    usTempInfoLen += usTempLen;
                }
            }
        }

        // Same steps for the product date, which keeps at most 10 bytes.
        Indexs = strstr(ucBuf, DB_PRODUCT_DATE_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_PRODUCT_DATE_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_PRODUCT_DATE_STRING.length(), pInfoStart, 0, uilen - DB_PRODUCT_DATE_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucDate, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucDate, 0, Math.min(usTempLen, s_tProductInfo.ucDate.length - 1));
                    }
                    usTempInfoLen += usTempLen;
                }
            }
        }


        // Same steps for the custom name, which keeps up to 254 bytes.
        Indexs = strstr(ucBuf, DB_CUSTOM_NAME_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_CUSTOM_NAME_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_CUSTOM_NAME_STRING.length(), pInfoStart, 0, uilen - DB_CUSTOM_NAME_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucCutName, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucCutName, 0, Math.min(usTempLen, s_tProductInfo.ucCutName.length - 1));
                    }

                    usTempInfoLen += usTempLen;
                }
            }
        }

        // Same steps for the custom ID, which keeps up to 254 bytes.
        Indexs = strstr(ucBuf, DB_CUSTOM_ID_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_CUSTOM_ID_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_CUSTOM_ID_STRING.length(), pInfoStart, 0, uilen - DB_CUSTOM_ID_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucCutID, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucCutID, 0, Math.min(usTempLen, s_tProductInfo.ucCutID.length - 1));
                    }

                    usTempInfoLen += usTempLen;
                }
            }
        }

        // Same steps for the custom date, which keeps up to 254 bytes.
        Indexs = strstr(ucBuf, DB_CUSTOM_DATE_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_CUSTOM_DATE_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_CUSTOM_DATE_STRING.length(), pInfoStart, 0, uilen - DB_CUSTOM_DATE_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucCutDate, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucCutDate, 0, Math.min(usTempLen, s_tProductInfo.ucCutDate.length - 1));
                    }
                    usTempInfoLen += usTempLen;
                }
            }
        }



        // Same steps for the hardware version, which keeps at most 15 bytes.
        Indexs = strstr(ucBuf, DB_PRODUCT_HVER_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_PRODUCT_HVER_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_PRODUCT_HVER_STRING.length(), pInfoStart, 0, uilen - DB_PRODUCT_HVER_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucHVer, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucHVer, 0, Math.min(usTempLen, s_tProductInfo.ucHVer.length - 1));
                    }
                    usTempInfoLen += usTempLen;
                }
            }
        }

        // Same steps for the firmware version, which keeps at most 15 bytes.
        Indexs = strstr(ucBuf, DB_PRODUCT_FVER_STRING.getBytes());
        if (Indexs >= 0) {
            byte[] pInfoStart = new byte[uilen - DB_PRODUCT_FVER_STRING.length() - Indexs];
            System.arraycopy(ucBuf, Indexs + DB_PRODUCT_FVER_STRING.length(), pInfoStart, 0, uilen - DB_PRODUCT_FVER_STRING.length() - Indexs);
            int Indexe  = strstr(pInfoStart, DB_PRODUCT_END_STRING.getBytes());

            if(Indexe >= 0) {
                int usTempLen = Indexe;
                if (usLen >= (usTempInfoLen + usTempLen)) {
                    if (0 == usTempLen) {
                        System.arraycopy(bNULL, 0, s_tProductInfo.ucFVer, 0, 4);
                    } else {
                        System.arraycopy(pInfoStart, 0, s_tProductInfo.ucFVer, 0, Math.min(usTempLen, s_tProductInfo.ucFVer.length - 1));
                    }
                    usTempInfoLen += usTempLen;
                }
            }
        }


        // Set even when no label was found; each single-field getter then returns 0 bytes.
        s_tProductInfo.isValid = true;
        return 0;
    }

  /**
   * Returns the shared reply buffer itself, not a copy, so its content changes with the next
   * reply.
   */
  private byte[] _hd_ts_get_wait_reply_data( ) {
        return s_ucRxCmdData;
    }
  private int _hd_ts_get_wait_reply_len( ) {
        return s_uiRxCmdDataLen;
    }

  /**
   * Returns the index of the first occurrence of str2 anywhere in str1, or -1. It stops once a
   * first-byte match starts after len1 - len2, where the needle can no longer fit. For example, CR
   * LF in A B CR LF C gives 2.
   */
  private int strstr(byte[] str1, byte[] str2) {
        int len1 = str1.length;
        int len2 = str2.length;
        if (len1 < len2)
            return -1;

        int Index = -1;
        int i;

        for (i = 0; i < len1; i++) {
            if (str1[i] == str2[0]) {
                if (i > (len1 - len2))
                    return Index;

                int j;
                for (j = i; (j < (len2 + i)) && (str1[j] == str2[j - i]); j++) {
                    ;
                }

                if (j >= (len2 + i)) {
                    Index = i;
                    return Index;
                }
            }
        }
        return Index;
    }

  /**
   * Two-byte checksum. The unsigned byte sum is negated in two's complement and its low 16 bits
   * are stored high byte first, so the sum plus the checksum word is 0 modulo 65536. For example,
   * 04 E4 04 00 sums to 0xEC and yields FF 14. A null buffer or zero length leaves crc untouched.
   */
  private void CheckSum( byte[] pData, int usLen , byte[] crc )
    {
        int ucSum =0;
        if( pData == null || 0 == usLen) {
            return ;
        } else {
            // Sums from the last byte down to the first; the order does not change the sum.
            while( usLen --  != 0) {
                ucSum += (pData[usLen] & 0xFF);
            }
        }

        ucSum = (~ucSum+1);

        crc[0] = (byte)((ucSum >> 8)&0xFF);
        crc[1] = (byte)(ucSum&0xFF);
    }

    /**********************************************************************
     * 函数名称：_ts_scan_comm_write
     * 功能描述：端口写
     * 参数描述：pRxBuf 数据
     * 参数描述：uiRxLen 数据长度
     * 返回值：  小于0表示错误
     ***********************************************************************/
    private int _ts_scan_comm_write( byte[] pRxBuf , int uiRxLen ) throws InterruptedException {
        // Writes in pieces no larger than the driver's write buffer. Within each piece, partial
        // writes advance the offset, and a write of 0 bytes waits 50 ms and retries. Returns -1
        // for a closed port, empty input or a write error.
        int iRet = 0;
        // The port is read into a local variable once, so a close that nulls comDevice meanwhile
        // does not change which object this call uses.
        SerialPort comPort = comDevice;

        if (null == comPort || ! comPort.isOpen()) {
            return -1;
        }

        if (null == pRxBuf || 0 == uiRxLen) {
            return -1;
        }

        int offset=0;
        int len=0;
        while (uiRxLen > 0) {
            // For example, with a reported buffer of 4096 bytes, 6000 bytes go out as 4096 and
            // then 1904.
            if(uiRxLen>= comPort.getDeviceWriteBufferSize()){
                len=comPort.getDeviceWriteBufferSize();
            }else{
                len=uiRxLen;
            }

            byte[] pSendBuf = new byte[len];
            System.arraycopy(pRxBuf, offset, pSendBuf, 0, len);
            int Tmplen = 0;
            while ( Tmplen < len){
                // writeBytes takes a count and an offset into pSendBuf here, so each retry sends
                // only the part not yet written.
                iRet = comPort.writeBytes(pSendBuf, len - Tmplen, Tmplen );
                if (iRet < 0 ) {
                    return -1;
                } else if (iRet == 0 ) {
                    Thread.sleep(50);
                } else {
                    Tmplen += iRet;
                }
            }
            uiRxLen -= len;
            offset += len;
        }
        return 0;
    }

    /**********************************************************************
     * 函数名称：_ts_scan_comm_read
     * 功能描述：端口读
     * 参数描述：pRxBuf 数据
     * 参数描述：uiRxLen 数据长度
     * 参数描述：offset 相对偏移
     * 返回值：  小于0表示错误，>=0 数据长度
     ***********************************************************************/
  private int _ts_scan_comm_read(byte[] pRxBuf , int uiRxLen , int offset ) {
        // Reads at offset into pRxBuf so the receive thread can append after bytes it already
        // holds. Returns whatever jSerialComm returns, or -1 for a closed port or a zero length.
        int iRet = 0;
        SerialPort comPort = comDevice;

        if (null == comPort || ! comPort.isOpen()) {
        return -1;
      }

        if (null == pRxBuf || 0 == uiRxLen) {
            return -1;
        }

        iRet = comPort.readBytes(pRxBuf, uiRxLen, offset);
        return iRet;
    }


  /**********************************************************************
     * 函数名称：_ts_clean_comm
     * 功能描述：端口清除，读空串口中残留的数据
     * 参数描述：无
     * 返回值：  无
     ***********************************************************************/
  private void _ts_clean_comm() {
        // Discards pending input one byte at a time until a read returns nothing, so stale bytes
        // are not taken as the reply to the next command.
        byte[] pRxBuf = new byte[2];
        int len = 0;
        SerialPort comPort = comDevice;

        if (null == comPort || ! comPort.isOpen()) {
            return ;
        }

        do {
            len = comPort.readBytes( pRxBuf, 1);
        } while (len > 0);
    }


    /**********************************************************************
     * 函数名称：_ts_rx_uart
     * 功能描述：从串口读取数据
     * 参数描述：pRxBuf 数据
     * 参数描述：uiRxLen 数据长度
     * 返回值：  小于0表示错误，>=0 数据长度
     ***********************************************************************/
  private int _ts_rx_uart( byte[] pRxBuf , int uiRxLen  ) {
        // Reads into the start of pRxBuf; a count larger than requested is reported as -1.
        int ucDataLen = 0;

        if ((null == pRxBuf) || (0 == uiRxLen)) {
            return -1;
        }

        if (null == comDevice || ! comDevice.isOpen()) {
            return -1;
        }

        ucDataLen = comDevice.readBytes(pRxBuf,uiRxLen);

        if (ucDataLen > uiRxLen) {
            return -1;
        }
        return ucDataLen;
    }

    /**********************************************************************
     * 函数名称：_hd_ts_scan_dev_connect_init
     * 功能描述：设备连接时候初始化操作
     * 参数描述：无
     * 返回值：    无
     ***********************************************************************/
  private void _hd_ts_scan_dev_connect_init() throws InterruptedException {
        // In network mode nothing is done. Otherwise the input and the receive parser are reset,
        // two parameters are written with status 0 (the non-persistent write), the product info is
        // read, and the authentication request is queued if enabled. None of these results is
        // checked.
        byte[] ucCmdBuf=new byte[256];

        if (s_ucRs485NetMode) {
            return;
        } else {
            // The drain and the parser reset come first, so leftovers from before the open cannot
            // satisfy the waits that follow.
            _ts_clean_comm();
            rcvTd.clear();
            s_ucHeartbeatCnt=0;

            int ucCmdBufLen = 0;
            byte ucState = 0x00;

            // The payload FF EE 01 F2 CD 00 sets two keys in one write; disconnect sends the same
            // bytes with 00 after EE.
            ucCmdBuf[ucCmdBufLen++] = (byte)0xFF;
            ucCmdBuf[ucCmdBufLen++] = (byte)0xEE;   //扫描薯 0x0A   CUSTOM_PARA_ITEM_PACKET_FORMAT
            ucCmdBuf[ucCmdBufLen++] = 0x01;

            ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;
            ucCmdBuf[ucCmdBufLen++] = (byte)0xCD;
            ucCmdBuf[ucCmdBufLen++] = 0x00;

            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen);

            _hd_ts_wait_ack();

            // Reads the identity text into s_tProductInfo; this is where the getters' data comes
            // from.
            _hd_ts_get_product_all_info();

            //安全认证
            if (s_uiEnSign){
                    // Only queued; nothing waits for the reply here.
                    _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_SIGN_AUTH_REQUEST,(byte)0,null, 0);
            }
        }
    }

    /**
     * Mirror of the connect setup. Outside network mode it writes FF EE 00 F2 CD 00
     * non-persistently and waits 500 ms for the ACK while the port is still open.
     */
    private void _hd_ts_scan_dev_connect_deinit( ) throws InterruptedException {
        byte[] ucCmdBuf=new byte[256];

        if (s_ucRs485NetMode) {
            return ;
        } else {
            s_ucHeartbeatCnt=0;

            int ucCmdBufLen = 0;
            byte ucState = 0x00;

            ucCmdBuf[ucCmdBufLen++] = (byte)0xFF;
            ucCmdBuf[ucCmdBufLen++] = (byte)0xEE;   //扫描薯 0x0A   CUSTOM_PARA_ITEM_PACKET_FORMAT
            ucCmdBuf[ucCmdBufLen++] = 0x00;

            ucCmdBuf[ucCmdBufLen++] = (byte)0xF2;
            ucCmdBuf[ucCmdBufLen++] = (byte)0xCD;
            ucCmdBuf[ucCmdBufLen++] = 0x00;
            _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND, ucState, ucCmdBuf, ucCmdBufLen);
            _hd_ts_wait_ack();
        }
    }



    /***************************************Protocol Function*******************************/
  private int _hd_ts_scan_send_cmd_ack() {
        // Queues an ACK without data; in network mode the send path addresses it to the device
        // whose frame was parsed last. It is called from the receive thread for scan data and
        // heartbeats.
        return _hd_ts_scan_send_cmd_list(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, (byte) 0, null, 0);
    }

  /**
   * Validates, copies and queues one command, then wakes the send thread. 0 means queued, not
   * sent: transmission happens later on the send thread, and callers learn the outcome only from
   * the reply wait. Returns -1 for a negative length, a length above 0xF800, or null data with a
   * nonzero length.
   */
  private int _hd_ts_scan_send_cmd_list( byte eType, byte ucState, byte[] pBuf , int usBufLen) {
        int iRet = -1;
        SEND_DATA_LIST_UNIT_T ptListUnit = new SEND_DATA_LIST_UNIT_T();

        if (0 != usBufLen && null == pBuf) {
            return iRet;
        }

        if (usBufLen < 0 )
        {
            return iRet;
        }

        if (usBufLen > CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN  ) {
            return iRet;
        }

        byte[] pData;

        // A one-byte placeholder keeps pData non-null for empty commands; usDataLen stays 0, so
        // the placeholder is never sent.
        if (usBufLen == 0) {
            pData = new byte[1];
        } else {
            pData = new byte[usBufLen];
        }

        // The caller's bytes are copied here, so the caller may reuse its buffer as soon as this
        // returns.
        if(usBufLen != 0) {
            System.arraycopy(pBuf, 0, pData, 0, usBufLen);
        }


        ptListUnit.pData = pData.clone();
        ptListUnit.usDataLen = usBufLen;
        ptListUnit.eType = eType;
        ptListUnit.ucState= ucState;
        SendArray.add(ptListUnit);
        sendTd.sendresume();
        iRet = 0;
        return iRet;
    }

    /**
     * Builds the wire frame for one queued command and writes it, on the send thread. Opcodes in
     * the list below use the extended layout with a 16-bit length; all others use the short
     * layout, limited to 255 data bytes. In network mode the finished frame becomes the data of an
     * addressed network frame.
     */
    int _hd_ts_scan_send_cmd( byte eType , byte ucState, byte[] pBuf , int usBufLen) throws InterruptedException {

        byte[] ucSendBuf = new byte[CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN +10];
        int iRet = -1;
        byte[] crc=new byte[2];
        byte[] ucrsDeviceadd = new byte[2];
        if (0 != usBufLen && null == pBuf) {
            return iRet;
        }

        if (usBufLen > CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN  ) {
            return iRet;
        }

        //扩展指令  7字节
        int usSendLen, ucDataIndex;
        // For example, 0x98 with no data becomes FF 98 00 07 98 04 00 FD C6: seven header bytes,
        // length 7, and the checksum of their sum 0x23A.
        if (eType == CTS_CMD_TYPE_E.CMD_TYPE_DECODE_2D ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CFG_PARAM_SEND ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_SEND_FLASH_DECODE_DATA ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_FACTORY_CHECK_INFO ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PRODUCE_INFO_SEND ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_SCAN_LOCK_KEY_SEND ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_DATA ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_SUCC_RECEIPT ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_SUCC_REFUND ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_PAY_CODE ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_INPUT_PASSCODE ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_REFUND_SUCC ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_PLAY_VOICE_PAY_FAIL ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_SCAN_UNLOCK ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_SCAN_LOCK_KEY_REQUEST ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_SCAN_LOCK_KEY_CHANGE ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_PORT ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_PORT ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_ADD ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_ADD ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_NAME ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_NAME ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_ACCOUNT ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_ACCOUNT ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CFG_MQTT_PASSWORD ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_GET_MQTT_PASSWORD ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_LOAD ||
                eType == CTS_CMD_TYPE_E.CMD_TYPE_READER_AUTO ) {

            usSendLen = CTS_CMD_TYPE_E.CTS_CMD_EXT_HEAD_LEN + usBufLen;

            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN1_INDEX] = (byte) 0xFF;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] = (byte)eType;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_H_INDEX] = (byte)((usSendLen >> 8) & 0xFF);
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_L_INDEX] = (byte)(usSendLen & 0xFF);

            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE2_INDEX] = (byte)eType;
            // Host frames carry source 0x04, while the receivers accept only source 0x00, so such
            // frames are never taken as replies.
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_SOURCE_INDEX] = 0x04;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_STATUS_INDEX] = ucState;

            ucDataIndex = CTS_CMD_TYPE_E.CTS_CMD_EXT_DATA_START_INDEX;

            if( eType == CTS_CMD_TYPE_E.CMD_TYPE_DECODE_2D ||
                    eType == CTS_CMD_TYPE_E.CMD_TYPE_READER_AUTO ) {
                ucDataIndex += 1;
            }

        } else
        {
            // Short frames hold at most 255 data bytes. A larger payload with a short opcode is
            // refused here, after the caller has already received 0 from the queue.
            if (usBufLen > CTS_CMD_TYPE_E.CTS_CMD_MAX_LEN  )
            {
                iRet = -1;
                return iRet;
            }

            usSendLen = CTS_CMD_TYPE_E.CTS_CMD_HEAD_LEN + usBufLen;

            // The length byte is header plus data, so 3 data bytes give 7.
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_LEN_INDEX] = (byte)(4 + usBufLen);
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_OPCODE_INDEX] = eType;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_SOURCE_INDEX] = 0x04;
            ucSendBuf[CTS_CMD_TYPE_E.CTS_CMD_STATUS_INDEX] = ucState;

            ucDataIndex = CTS_CMD_TYPE_E.CTS_CMD_DATA_START_INDEX;

            if( eType == CTS_CMD_TYPE_E.CMD_TYPE_DECODE_1D )
            {
                ucDataIndex += 1;
            }
        }

        if(usBufLen > 0) {
            System.arraycopy(pBuf, 0, ucSendBuf, ucDataIndex, usBufLen);
        }

        // The checksum covers the header and data, and its two bytes land right after them, so the
        // frame is usSendLen + 2 bytes long.
        CheckSum(ucSendBuf,usSendLen,crc);

        ucSendBuf[usSendLen++] = crc[0];
        ucSendBuf[usSendLen++] = crc[1];

      // ACKs go to the device whose frame was parsed last and other commands to the chosen send
      // address; both addresses are split into big-endian bytes.
      if (s_ucRs485NetMode) {
            if (CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == eType) {
                ucrsDeviceadd[0] = (byte) ((s_usRnCutRcvDeviceAdd & 0xFF00) >> 8);
                ucrsDeviceadd[1] = (byte) (s_usRnCutRcvDeviceAdd & 0xFF);

                iRet = _ts_rn_send_cmd(RN_CMD_TYPE_E.CMDTYPE_ACK, ucSendBuf, usSendLen, ucrsDeviceadd);
            } else {
                ucrsDeviceadd[0] = (byte) ((s_usRnCutSendDeviceAdd & 0xFF00) >> 8);
                ucrsDeviceadd[1] = (byte) (s_usRnCutSendDeviceAdd & 0xFF);
                iRet = _ts_rn_send_cmd(RN_CMD_TYPE_E.CMDTYPE_SE955, ucSendBuf, usSendLen, ucrsDeviceadd);
            }
      }else {
            // 先发送一个字节唤醒设备
            byte[] ucWeakUpR = {0x00};
            // Pending input is drained first. Then a single 0x00 byte is written, and 50 ms pass
            // before the frame goes out. The wake byte's write result is ignored; only the frame's
            // result is returned.
            _ts_clean_comm();
            _ts_scan_comm_write(ucWeakUpR, 1);
            Thread.sleep(50);
            iRet = _ts_scan_comm_write(ucSendBuf, usSendLen);
        }

        return iRet;
    }

    /**
     * Short-frame parser following the receive thread's contract: 0 means not a short frame at
     * this position (the caller drops one byte), -1 means wait for more bytes, and a positive
     * value is the number of bytes to consume. A frame with a bad checksum is still consumed but
     * not handled.
     */
    private int _hd_ts_scan_rcv_cmd_process( byte[] pBuf , int usLen ) {
        byte[] crc= new byte[2];
        // A length of 1 to 3 cannot hold the header, so it is rejected at once instead of waiting
        // for 6 bytes.
        if (pBuf[0] > 0 && pBuf[0] < 0x04) {
            return 0;
        }

        if (usLen < 6) {
            return -1;
        }

        // Only source 0x00 is accepted; frames carrying the host's own source 0x04 are skipped.
        if (pBuf[2] != 0x00 )
        {
            return 0;
        }
        int ucCmdLen = (pBuf[0] & 0xFF);
        if (ucCmdLen < CTS_CMD_TYPE_E.CTS_CMD_HEAD_LEN) {
            return 0;
        }
        // The two checksum bytes follow the counted length, so length 4 means 6 bytes in all.
        ucCmdLen += 2;

        if (usLen < ucCmdLen) {
            return -1;
        }

        CheckSum(pBuf,ucCmdLen-2,crc);
        if (crc[0] != pBuf[ucCmdLen -2] || crc[1] != pBuf[ucCmdLen -1]) {
            return ucCmdLen;
        }
        _hd_ts_scan_rcv_cmd_manage(pBuf,ucCmdLen);
        return ucCmdLen;
    }

  /**
   * Handles one checked short frame on the receive thread. It stores reply data for waiting
   * callers, delivers scan data to the callback, answers heartbeats, and finally releases the
   * matching wait.
   */
  private int _hd_ts_scan_rcv_cmd_manage( byte[] pRcvBuf , int usRcvLen ) {
        if( pRcvBuf == null || usRcvLen < 6 ) {
            return -1;
        }

        // The length byte is read unsigned. The data part is length - 4 bytes starting at index 4,
        // which is 0 bytes for a bare ACK.
        int usCmdLen = pRcvBuf[0];
        usCmdLen &= 0xFF;

        int usDataLen = usCmdLen - 4;
        byte[] pData=new byte[usDataLen];

        System.arraycopy(pRcvBuf,4,pData,0,usDataLen);
        // listen all command
        switch( pRcvBuf[1] )
        {
            case CTS_CMD_TYPE_E.CMD_TYPE_PARAM_SEND:
                // An empty parameter frame is ignored. Otherwise the leading count byte is dropped
                // and the rest becomes the reply.
                if (usDataLen < 1) {
                    break;
                }
                System.arraycopy(pData,1,s_ucRxCmdData,0,usDataLen-1);//第一项是参数数量，n项参数后是crc，数据只需要n个
                s_uiRxCmdDataLen = usDataLen - 1;

                //网络模式下
                if(s_ucRs485NetMode){
                    // In network mode the reply is also queued with the sender's address, so
                    // _ts_rn_wait_ack can pick it per device. An empty reply is kept as one zero
                    // byte with length 0.
                    RN_RCV_DATA_LIST_UNIT_T ptListUnit = new RN_RCV_DATA_LIST_UNIT_T();
                    byte[] pBuf;
                    if (s_uiRxCmdDataLen == 0) {
                        pBuf = new byte[1];
                    } else {
                        pBuf = new byte[s_uiRxCmdDataLen];
                    }
                    if(s_uiRxCmdDataLen == 0){
                        pBuf[0] =0x00;
                    }else{
                        System.arraycopy(s_ucRxCmdData, 0, pBuf, 0, s_uiRxCmdDataLen);
                    }
                    ptListUnit.pData = pBuf.clone();
                    ptListUnit.usDataLen = s_uiRxCmdDataLen;
                    ptListUnit.usdeviceadd[0] = (byte)((s_usRnCutRcvDeviceAdd&0xFF00)>>8);
                    ptListUnit.usdeviceadd[1] = (byte)(s_usRnCutRcvDeviceAdd&0xFF);
                    RnRcvArray.add(ptListUnit);
                }
                break;

            case CTS_CMD_TYPE_E.CMD_TYPE_REPLY_REVISION:
            case CTS_CMD_TYPE_E.CMD_TYPE_NFC_NXP_REPLY:
            case CTS_CMD_TYPE_E.CMD_TYPE_REPLY_DECODE_STATUS:
                // These replies keep their whole data part; no byte is dropped.
                System.arraycopy(pData,0,s_ucRxCmdData,0,usDataLen);//回复数据
                s_uiRxCmdDataLen = usDataLen;

                if(s_ucRs485NetMode){
                    RN_RCV_DATA_LIST_UNIT_T ptListUnit = new RN_RCV_DATA_LIST_UNIT_T();
                    byte[] pBuf;
                    if(s_uiRxCmdDataLen == 0){
                        pBuf = new byte[1];
                    }else{
                        pBuf = new byte[s_uiRxCmdDataLen];
                    }

                    if(s_uiRxCmdDataLen == 0){
                        pBuf[0] = 0x00;
                    }else{
                        System.arraycopy(s_ucRxCmdData, 0, pBuf, 0, s_uiRxCmdDataLen);
                    }
                    ptListUnit.pData = pBuf.clone();
                    ptListUnit.usDataLen = s_uiRxCmdDataLen;
                    ptListUnit.usdeviceadd[0] = (byte)((s_usRnCutRcvDeviceAdd&0xFF00)>>8);
                    ptListUnit.usdeviceadd[1] = (byte)(s_usRnCutRcvDeviceAdd&0xFF);
                    RnRcvArray.add(ptListUnit);
                }
                break;

            case CTS_CMD_TYPE_E.CMD_TYPE_DECODE_1D:
                if (usDataLen < 1) {
                    break;
                }
                // The ACK is queued before the callback runs, so the send thread can answer the
                // device while the callback is still working.
                _hd_ts_scan_send_cmd_ack();
                byte[] pbuf = new byte[usDataLen-1];
                System.arraycopy(pData,1,pbuf,0,usDataLen-1);                //扫描薯跳过数据格式，传出数据

                //网络模式下
                if(s_ucRs485NetMode){
                    // In network mode the data is prefixed with the sender address as four
                    // lowercase hex characters (address 18 gives 0012), and the callback gets the
                    // data length plus 4.
                    String s = String.format("%04x", s_usRnCutRcvDeviceAdd);
                    byte[] b = s.getBytes();
                    s_ucRnRxAddDecode[0] = b[0];
                    s_ucRnRxAddDecode[1] = b[1];
                    s_ucRnRxAddDecode[2] = b[2];
                    s_ucRnRxAddDecode[3] = b[3];

                    System.arraycopy(pbuf,0,s_ucRnRxAddDecode,4,usDataLen-1);

                    if (s_fGetDataFun != null) {
                        s_fGetDataFun.ts_get_data_fun(s_pGetDataParam, s_ucRnRxAddDecode, usDataLen-1+4);
                    }
                }else{
                    if (s_fGetDataFun != null) {
                        s_fGetDataFun.ts_get_data_fun(s_pGetDataParam, pbuf, usDataLen-1);
                    }
                }

                break;

            case CTS_CMD_TYPE_E.CMD_TYPE_HEARTBEAT_NEED_ACK:
                // Heartbeats that ask for it get an ACK and are counted.
                _hd_ts_scan_send_cmd_ack();
                s_ucHeartbeatCnt++;
                break;

            default:
                break;
        }

        // The wait is released after the data is stored, so the waiting caller sees the new length
        // and content. A NAK ends only a wait for an ACK; a NAK during a wait for other data
        // leaves that wait to time out.
        if (pRcvBuf[1] == s_eWaitReplyCmd)
        {
            s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
        } else if ((CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == s_eWaitReplyCmd) && (CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == pRcvBuf[1]))
        {
            s_eWaitReplyCmd = CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK;
        }

        // The per-address wait is updated only for a real address below 0xFFFD; the default 0xFFFE
        // skips this step.
        if(s_ucRs485NetMode && s_usRnCutRcvDeviceAdd < s_tRnDeviceAdd.length){
            if (pRcvBuf[1] == s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd)
            {
                s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
            } else if ((CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd) && (CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == pRcvBuf[1]))
            {
                s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK;
            }

        }

        return 0;
    }

    private void _hd_ts_scan_set_sign_auth_wait_ack( boolean uiSignWaitAck ) {
        s_uiSignWaitAck = uiSignWaitAck;
    }

    private boolean _hd_ts_scan_get_sign_auth_wait_ack() {
        return s_uiSignWaitAck != false;
    }


    /**
     * Polls the wait flag every 5 ms until the parser releases it, a NAK arrives, or the timeout
     * passes. With no output length it returns 0 on success; otherwise it copies min(uiCmdDataLen,
     * stored length) bytes and returns that count. Returns -1 on NAK, on timeout, or for a null
     * buffer with a nonzero length.
     */
    private int _hd_ts_wait_reply( byte eWaitType , byte[] pCmdData, int uiCmdDataLen, int uiTimeoutMs ) throws InterruptedException {
        int WATI_DELAY_UNIT = 5;

        if( (0 != uiCmdDataLen) && (null == pCmdData) ) {
            return -1;
        }

        // The timeout is rounded up to whole 5 ms polls: 500 ms is 100 polls, and 302 ms would be
        // 61.
        int uiTimeTemp = (uiTimeoutMs + WATI_DELAY_UNIT - 1) / WATI_DELAY_UNIT;
        // The stored length is zeroed before the flag is set, so an earlier reply's length cannot
        // be returned.
        s_uiRxCmdDataLen = 0;
        s_eWaitReplyCmd = eWaitType;
        while( uiTimeTemp-- > 0 )
        {
            if( CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL == s_eWaitReplyCmd )
            {
                if( 0 == uiCmdDataLen )
                {
                    return 0;
                }

                int uiLenTemp = uiCmdDataLen;

                if( s_uiRxCmdDataLen < uiLenTemp ) {
                    uiLenTemp = s_uiRxCmdDataLen;
                }

                if (pCmdData != null) {
                    System.arraycopy(s_ucRxCmdData, 0, pCmdData, 0, uiLenTemp);
                }
                return uiLenTemp;

            } else if( CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == s_eWaitReplyCmd )
            {
                s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
                return -1;
            } else
            {
                Thread.sleep(WATI_DELAY_UNIT);
            }
        }
        // A timeout resets the flag to 0xFF, so frames with the expired opcode no longer match it.
        s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
        return -1;
    }

    /**
     * Default network wait: an ACK from the given device within 2000 ms, with no data.
     */
    private int _ts_rn_wait_ack(int usdeviceadd) throws InterruptedException {
        return _ts_rn_wait_ack(CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK, RN_CMD_TYPE_E.CMDTYPE_ACK, null, 0, 2000, usdeviceadd);
    }

    /**
     * Network counterpart of _hd_ts_wait_reply, with wait state kept per device address. It
     * succeeds when the device's command wait is cleared, or, for ACK-type waits, when the frame
     * type wait is cleared. With an output buffer, the first captured reply from that address is
     * copied (up to uiCmdDataLen bytes) and removed. Both waits are reset on every exit.
     */
    private int _ts_rn_wait_ack( byte eWaitType, byte eRnWaitType, byte[] pCmdData, int uiCmdDataLen,
                                    int uiTimeoutMs ,int usdeviceadd) throws InterruptedException {

        int WATI_RN_DELAY_UNIT = 5;

        if( (0 != uiCmdDataLen)  && (null == pCmdData) ) {
            return -1;
        }

        if(!s_ucRs485NetMode){
            return -1;
        }

        s_ucRNWaitCnt++;
        // 2000 ms gives 400 polls of 5 ms.
        int uiTimeTemp = (uiTimeoutMs + WATI_RN_DELAY_UNIT - 1) / WATI_RN_DELAY_UNIT;
        s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd = eWaitType;
        s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = eRnWaitType;
        while( uiTimeTemp-- > 0 )
        {
            if( CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL == s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd ||
                    ((CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL == s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd) && RN_CMD_TYPE_E.CMDTYPE_ACK == eRnWaitType) )//收到ACK
            {
                /**取出链表数据操作**/
                int uiLenTemp = 0;
                if( 0 == uiCmdDataLen ) {
                    s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
                    s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
                    return uiLenTemp;
                }

                if(null != pCmdData) {
                    // Only the first entry from this address is taken, so replies from one device
                    // are used in the order they arrived.
                    int len = RnRcvArray.size();
                    for (int i = 0; i < len; i++) {
                        RN_RCV_DATA_LIST_UNIT_T pTempListUint = RnRcvArray.get(i);

                        if (pTempListUint.usdeviceadd[0] == (byte) ((usdeviceadd & 0xff00) >> 8) &&
                                pTempListUint.usdeviceadd[1] == (byte) (usdeviceadd & 0xff)) {
                            uiLenTemp = uiCmdDataLen;
                            if(pTempListUint.usDataLen < uiLenTemp){
                                uiLenTemp = pTempListUint.usDataLen;
                            }
                            System.arraycopy(pTempListUint.pData, 0, pCmdData, 0, uiLenTemp);

                            RnRcvArray.remove(i);
                            break;
                        }
                    }
                }

                s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
                s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
                return uiLenTemp;

            } else if( CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd )
            {
                s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
                s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
                return -1;
            } else
            {
                Thread.sleep(WATI_RN_DELAY_UNIT);
            }
        }

        s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
        s_tRnDeviceAdd[usdeviceadd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
        return -1;
    }

  /**
   * XOR of the first usLen bytes; a null buffer gives 0. Sending covers the header and data, and
   * receiving compares the result with the frame's last byte.
   */
  private byte _ts_rn_xor( byte[] pBuf, int usLen )
    {
        byte ucXor=0;

        if( null == pBuf )
            return 0;

        for( int i = 0; i < usLen; i++ ) {
            ucXor = (byte)(ucXor ^ pBuf[i]);
        }
        return ucXor;
    }

    /**
     * Wraps pBuf in a network frame for the given two-byte address and writes it after a wake
     * byte. For example, the broadcast with no data is C0 FF FF 00 07 00 00 C7, where C7 is the
     * XOR of the seven header bytes.
     */
    private int _ts_rn_send_cmd( byte eType , byte[] pBuf , int usBufLen, byte[] padd) throws InterruptedException {
        byte[] ucSendBuf = new byte[CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN +10];
        byte[] ucrsDeviceadd = new byte[2];
        // Raw-data and unknown types are refused, and so is a payload over 0xF800.
        if( usBufLen > CTS_CMD_TYPE_E.RN_CMD_DATA_MAX_LEN || eType == RN_CMD_TYPE_E.CMDTYPE_RAW_DATA || eType == RN_CMD_TYPE_E.CMDTYPE_UNKNOWN) {
            return -1;
        }

        System.arraycopy(padd, 0, ucrsDeviceadd, 0, 2);
        int ucDataIndex;
        // The length field counts the seven header bytes plus the data, so a wrapped 6-byte ACK
        // gives 13.
        int usSendLen = CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN + usBufLen;

        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_FLAG_INDEX] = CTS_CMD_TYPE_E.RN_CMD_FLAG;
        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_DEVICE_ADD_1] = ucrsDeviceadd[0];
        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_DEVICE_ADD_2] = ucrsDeviceadd[1];
        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_LEN1_INDEX] = (byte)((usSendLen >> 8) & 0xFF);
        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_LEN2_INDEX] = (byte)(usSendLen & 0xFF);

        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_STATUS_INDEX] = 0x00;
        ucSendBuf[CTS_CMD_TYPE_E.RN_CMD_CMDTYPE_INDEX] = eType;

        ucDataIndex = CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX;

        if( usBufLen > 0 )
        {
            System.arraycopy(pBuf, 0, ucSendBuf, ucDataIndex, usBufLen);
        }

        byte usCheckSum = _ts_rn_xor( ucSendBuf, usSendLen );
        ucSendBuf[usSendLen++] = usCheckSum;
        byte[] ucWeakUpR = {0x00};
        // Unlike the direct path, input is not drained here, and the pause after the wake byte is
        // only 1 ms.
        _ts_scan_comm_write( ucWeakUpR, 1 );
        Thread.sleep(1);
        return _ts_scan_comm_write( ucSendBuf, usSendLen );
    }

    /**
     * Gives each slot its own address as two bytes, clears both waits, zeroes the wait count, and
     * sets both current addresses to 0xFFFE, which lies outside the table.
     */
    private int _ts_rn_init() {
        for (int i = 0; i < s_tRnDeviceAdd.length; i++) {
            s_tRnDeviceAdd[i].ucRs485DeviceAdd[0] = (byte) ((i & 0xFF00) >> 8);
            s_tRnDeviceAdd[i].ucRs485DeviceAdd[1] = (byte) (i & 0xFF);
            s_tRnDeviceAdd[i].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
            s_tRnDeviceAdd[i].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
        }
        s_ucRNWaitCnt = 0;
        s_usRnCutRcvDeviceAdd = 0xFFFE;            //当前通信的设备号
        s_usRnCutSendDeviceAdd = 0xFFFE;           //小于65535
        return 0;
    }




    /**********************************************************************
     * 函数名称：SendThread
     * 功能描述：发送线程，从发送队列中取出指令并发送
     * 参数描述：  无
     * 返回值：  无
     ***********************************************************************/
    class SendThread implements Runnable {
        /**
         * Sole consumer of SendArray: it takes commands in order, then frames and writes each one
         * with _hd_ts_scan_send_cmd. suspendFlag, together with wait and notify, lets it sleep
         * while the queue is empty.
         */
        String name;
        Thread t;
        boolean suspendFlag;
        public volatile boolean exit = false;

        /**
         * Starts suspended, so it waits until the first sendresume.
         */
        SendThread(String threadname) {
            name = threadname;
            t = new Thread(this, name);
            suspendFlag = true;
            t.start();
        }

        @Override
        public void run() {
            // The queue is checked before any wait, so a command added while the thread was busy
            // is sent without another wake-up.
            while (!exit) {
                try {
                    int iRet = SendArray.size();
                    if (0 == iRet) {
                        synchronized (this) {
                            while (suspendFlag) {
                                // Wakes when sendresume clears the flag; the while loop also
                                // guards against spurious wake-ups.
                                wait();
                            }
                        }
                    } else {
                        SEND_DATA_LIST_UNIT_T Cursend = SendArray.poll();
                        // The send result is not passed back; the waiting caller sees only a
                        // missing reply.
                        _hd_ts_scan_send_cmd(Cursend.eType, (byte)Cursend.ucState,  Cursend.pData, Cursend.usDataLen);
                    }
                } catch (InterruptedException e) {
                }
                // Marks the thread suspended after every pass; an empty queue then puts it back to
                // sleep at the next check.
                sendsuspend();
            }
        }

        /**
         * Sets the flag and wakes the thread, so a sleeping loop sees the flag and ends.
         */
        public void exit() {
            exit = true;
            sendresume();
        }

        void sendsuspend() {
            suspendFlag = true;

        }

        /**
         * Synchronized so that notify runs under the monitor the thread waits on.
         */
        synchronized void sendresume() {
            suspendFlag = false;
            notify();
        }
    }

    /**********************************************************************
     * 函数名称：ReadThread
     * 功能描述：接收线程，读取串口数据并解析指令
     * 参数描述：  无
     * 返回值：  无
     ***********************************************************************/
    private class ReadThread implements Runnable {
        /**
         * Polls the port every 10 ms, appends the bytes to s_ucRxProcessBuf, and parses complete
         * frames from its start, dropping whatever each parser consumes.
         */
        String name;
        Thread t;
        /**
         * Bytes read but not yet consumed; s_uiRxProcessLen says how many are valid, counting from
         * index 0.
         */
        private final byte[] s_ucRxProcessBuf = new byte[CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN ];
        /**
         * Counts the passes spent waiting for the rest of an incomplete frame without new bytes
         * arriving.
         */
        private int s_ucRxWaitCnt = 0;
        private int s_uiRxProcessLen = 0;
        public volatile boolean exit = false;

        ReadThread(String tdname) {
            name = tdname;
            t = new Thread(this, name);
            t.start();
        }

        @Override
        public void run() {
            // An interrupt only ends the current sleep; the loop stops only through exit().
            while (!exit)
            {
                try {
                    _hd_ts_scan_rcv_data_process();
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Only sets the flag; the loop ends after at most one more 10 ms pass.
         */
        public void exit() {
            exit = true;
        }
        /**
         * Used on connect so bytes from an earlier session are forgotten; it is called from
         * another thread while this loop runs.
         */
        public void clear() {
            s_uiRxProcessLen =0;
            s_ucRxWaitCnt = 0;
        }

        /**********************************************************************
         * 函数名称：_hd_ts_scan_rcv_data_process
         * 功能描述：读取串口数据并依次按各协议解析，丢弃已处理的数据
         * 参数描述：  无
         * 返回值：  小于0表示数据不完整,  大于等于0表示缓存中剩余数据长度
         ***********************************************************************/

        private int _hd_ts_scan_rcv_data_process( ) throws InterruptedException {
            // Each pass parses at most one frame, trying the network, extended and short parsers
            // in that order; the first nonzero answer wins. A positive answer drops that many
            // bytes, and 0 from all parsers drops one byte to look for the next frame start. -1
            // keeps the bytes, unless 30 passes went by without new data, after which one byte is
            // dropped.
            int iGiveUpNum = 0;

            // Reads only into the free space after the buffered bytes. A full buffer asks for 0
            // bytes, which the read helper answers with -1.
            int uiRxLenTemp = _ts_scan_comm_read( s_ucRxProcessBuf, CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN -s_uiRxProcessLen ,s_uiRxProcessLen );

            if( uiRxLenTemp > 0 )
            {
                s_ucRxWaitCnt = 0;
            }

            if( uiRxLenTemp > 0 )
            {
                s_uiRxProcessLen += uiRxLenTemp;
            }

            if( 0 == s_uiRxProcessLen ) {
                return s_uiRxProcessLen;
            }

            if( s_uiRxProcessLen > CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN ) {
                s_uiRxProcessLen = CTS_CMD_TYPE_E.CTS_DECODE_DATA_LEN;
            }

            if( 0 == iGiveUpNum )
            {
                iGiveUpNum = _ts_scan_rn_rcv_cmd_extend_process( s_ucRxProcessBuf , s_uiRxProcessLen );
            }

            if( 0 == iGiveUpNum )
            {
                iGiveUpNum = _hd_ts_scan_rcv_cmd_extend_process( s_ucRxProcessBuf , s_uiRxProcessLen );
            }

            if( 0 == iGiveUpNum )
            {
                iGiveUpNum = _hd_ts_scan_rcv_cmd_process( s_ucRxProcessBuf , s_uiRxProcessLen );
            }



            // At 10 ms per pass, 30 passes mean about 300 ms without new bytes before one byte of
            // a stuck partial frame is given up.
            if( iGiveUpNum < 0 && ++s_ucRxWaitCnt >= 30 )
            {
                iGiveUpNum = 1;
            }

            if( 0 == iGiveUpNum )
            {
                iGiveUpNum = 1;
            }

            if( iGiveUpNum <= 0 )
            {
                return -1;
            }

            // Moves the unconsumed tail to the front: 20 bytes with 12 consumed leaves 8 bytes
            // starting at index 0.
            int i=iGiveUpNum,j=0;

            while (i<s_uiRxProcessLen){
                s_ucRxProcessBuf[j] = s_ucRxProcessBuf[i];
                i++;
                j++;
            }

            s_uiRxProcessLen = j;

            return s_uiRxProcessLen;
        }

        /**
         * Extended-frame parser with the same return rules as the short one. It returns 0 if byte
         * 0 is not 0xFF, the two opcodes differ, the source is not 0x00, or the length is below 7.
         * It returns -1 until the whole frame is buffered, and otherwise the frame size, whether
         * or not the checksum matched.
         */
        private int _hd_ts_scan_rcv_cmd_extend_process(byte[] pBuf, int usLen) {

            byte[] crc= new byte[2];
            if (pBuf[0] != (byte)0xFF)
            {
                return 0;
            }

            if (usLen < CTS_CMD_TYPE_E.CTS_CMD_EXT_MIN_LEN)
            {
                return -1;
            }

            if (pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] != pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE2_INDEX])
            {
                return 0;
            }

            if (pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_SOURCE_INDEX] != 0x00)
            {
                return 0;
            }
            // 16-bit length, high byte first: 00 0A is 10, and the frame is 12 bytes including the
            // checksum.
            int usCmdLen = ((pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_H_INDEX] << 8) & 0xFF00) | (pBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_L_INDEX] & 0xFF);
            if (usCmdLen < CTS_CMD_TYPE_E.CTS_CMD_EXT_HEAD_LEN)
            {
                return 0;
            }
            usCmdLen += 2;


            if (usLen < usCmdLen)
            {
                return -1;
            }

            CheckSum(pBuf, usCmdLen - 2, crc);
            if (crc[0] != pBuf[usCmdLen - 2] || crc[1] != pBuf[usCmdLen - 1])
            {
                return usCmdLen;
            }

            _hd_ts_scan_rcv_cmd_extend_manage(pBuf, usCmdLen);
            return usCmdLen;
        }

        /**
         * Handles one checked extended frame. 0x97 data goes to the reply buffer, and scan data
         * from 0xF4 or 0xF5 is ACKed and passed to the callback without its first byte. The
         * matching wait is then released as for short frames.
         */
        private int _hd_ts_scan_rcv_cmd_extend_manage(byte[] pRcvBuf, int usRcvLen) {
            if (pRcvBuf == null|| usRcvLen < CTS_CMD_TYPE_E.CTS_CMD_EXT_MIN_LEN)
            {
               return -1;
            }

            int usCmdLen = ((pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_H_INDEX] << 8) & 0xFF00) | (pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_LEN2_L_INDEX] & 0xFF);

            int usDataLen = usCmdLen - CTS_CMD_TYPE_E.CTS_CMD_EXT_HEAD_LEN;
            byte[] pData = new byte[usDataLen];

            System.arraycopy(pRcvBuf, CTS_CMD_TYPE_E.CTS_CMD_EXT_DATA_START_INDEX, pData, 0, usDataLen);

            switch (pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX])
            {
                case CTS_CMD_TYPE_E.CMD_TYPE_CUSTOM_DATA_SAVE:
                    System.arraycopy(pData,0,s_ucRxCmdData,0,usDataLen);
                    s_uiRxCmdDataLen = usDataLen;
                    break;


                case CTS_CMD_TYPE_E.CMD_TYPE_DECODE_2D:
                case CTS_CMD_TYPE_E.CMD_TYPE_READER_AUTO:
                    if (usDataLen < 1) {
                        break;
                    }
                    _hd_ts_scan_send_cmd_ack();
                    byte[] pbuf = new byte[usDataLen-1];
                    System.arraycopy(pData,1,pbuf,0,usDataLen-1);

                    //网络模式下，数据前加2字节设备地址
                    if(s_ucRs485NetMode){
                        // Here the address prefix is two raw bytes, high byte first, rather than
                        // the four hex characters used for short scan frames and raw network data,
                        // so the callback gets the data length plus 2.
                        s_ucRnRxAddDecode[0] = (byte) ((s_usRnCutRcvDeviceAdd & 0xFF00) >> 8);
                        s_ucRnRxAddDecode[1] = (byte) (s_usRnCutRcvDeviceAdd & 0xFF);

                        System.arraycopy(pbuf,0,s_ucRnRxAddDecode,2,usDataLen-1);

                        if (s_fGetDataFun != null) {
                            s_fGetDataFun.ts_get_data_fun(s_pGetDataParam, s_ucRnRxAddDecode, usDataLen-1+2);
                        }
                    }else{
                        if (s_fGetDataFun != null) {
                            s_fGetDataFun.ts_get_data_fun(s_pGetDataParam, pbuf, usDataLen-1);
                        }
                    }
                    break;

                default:
                    break;
            }

            if (pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] == s_eWaitReplyCmd)
            {
                s_eWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
            } else if ((CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == s_eWaitReplyCmd) && (CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX]))
            {
                s_eWaitReplyCmd = CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK;
            }

            if(s_ucRs485NetMode && s_usRnCutRcvDeviceAdd < s_tRnDeviceAdd.length){
                if (pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX] == s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd)
                {
                    s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CTS_WAIT_CMD_NULL;
                } else if ((CTS_CMD_TYPE_E.CMD_TYPE_CMD_ACK == s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd) && (CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK == pRcvBuf[CTS_CMD_TYPE_E.CTS_CMD_EXT_OPCODE1_INDEX]))
                {
                    s_tRnDeviceAdd[s_usRnCutRcvDeviceAdd].ucWaitReplyCmd = CTS_CMD_TYPE_E.CMD_TYPE_CMD_NAK;
                }

            }

            return 0;
        }


        /**********************************************************************
         * 函数名称：_ts_scan_rn_rcv_cmd_extend_process
         * 功能描述：解析RS485网络模式的数据帧，并处理其中封装的指令
         * 参数描述：  pBuf 数据，usLen 数据长度
         * 返回值：  小于0表示数据不完整,  0表示非网络帧，大于0表示已处理的长度
         ***********************************************************************/
        private int _ts_scan_rn_rcv_cmd_extend_process(byte[] pBuf, int usLen) throws InterruptedException {
            // Network-frame parser, active only in network mode. It checks the XOR and records the
            // sender address. It then either passes raw data to the callback or runs the extended
            // and short parsers on the wrapped command. Returns 0 for a non-network frame, -1
            // while the frame is incomplete, and otherwise the frame size.
            if (null == pBuf || usLen <= 0) {
                return -1;
            }


            if(!s_ucRs485NetMode){
                return 0;
            }


            if(pBuf[0] != CTS_CMD_TYPE_E.RN_CMD_FLAG){
                return 0;
            }

            if (usLen < CTS_CMD_TYPE_E.RN_CMD_MIN_LEN)
            {
                return -1;
            }

            // The 16-bit length excludes the XOR byte, so one is added: a length of 13 means 14
            // bytes.
            int usCmdLen = ((pBuf[CTS_CMD_TYPE_E.RN_CMD_LEN1_INDEX] << 8) & 0xFF00) | (pBuf[CTS_CMD_TYPE_E.RN_CMD_LEN2_INDEX] & 0xFF);
            if (usCmdLen < CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN)
            {
                return 0;
            }
            usCmdLen += 1;

            if (usLen < usCmdLen)
            {
                return -1;
            }

            // A wrong XOR drops the whole frame, using its stated length.
            byte usCheckSum = _ts_rn_xor(pBuf, usCmdLen-1);
            byte usCheckSumTemp = pBuf[usCmdLen-1];
            if (usCheckSum != usCheckSumTemp)
            {
                return usCmdLen;
            }


            // The address is big-endian; masking to 16 bits removes the sign that a high byte of
            // 0x80 or more would bring.
            int usdeviceadd = (pBuf[CTS_CMD_TYPE_E.RN_CMD_FLAG_INDEX+1] << 8)|(pBuf[CTS_CMD_TYPE_E.RN_CMD_FLAG_INDEX+2] & 0xFF);
            usdeviceadd = usdeviceadd & 0xffff;         //小于65533 net

            // Addresses from 0xFFFD up, including the 0xFFFF used for broadcasts, have no wait
            // slot, so such frames are consumed and ignored.
            if (usdeviceadd >= s_tRnDeviceAdd.length) {
                return usCmdLen;
            }

            // Set before the wrapped command is parsed, so replies, scan data and ACKs in it are
            // attributed to this device.
            s_usRnCutRcvDeviceAdd = usdeviceadd;

            // A frame of the awaited network type clears this device's type wait and lowers the
            // pending-wait count.
            if (s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd == pBuf[CTS_CMD_TYPE_E.RN_CMD_CMDTYPE_INDEX]) {

                s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
                if (s_ucRNWaitCnt > 0) {
                    s_ucRNWaitCnt = s_ucRNWaitCnt - 1;
                }
            }
            else if(pBuf[CTS_CMD_TYPE_E.RN_CMD_CMDTYPE_INDEX] == RN_CMD_TYPE_E.CMDTYPE_RAW_DATA){
                s_tRnDeviceAdd[usdeviceadd].ucRs485WaitCmd = CTS_CMD_TYPE_E.RN_WAIT_CMD_NULL;
                if(s_ucRNWaitCnt > 0){
                    s_ucRNWaitCnt = s_ucRNWaitCnt-1;
                }

                // Raw data skips the first data byte. For a 12-byte frame, bytes 8 to 10 are
                // copied behind the four-character address, the callback gets 3 + 4 = 7 bytes, and
                // a zero is written right after them.
                if (usCmdLen > CTS_CMD_TYPE_E.RN_CMD_MIN_LEN) {
                    //原始数据：以4字符设备地址开头传出
                    String s = String.format("%04x", s_usRnCutRcvDeviceAdd);
                    byte[] b = s.getBytes();
                    s_ucRnRxAddDecode[0] = b[0];
                    s_ucRnRxAddDecode[1] = b[1];
                    s_ucRnRxAddDecode[2] = b[2];
                    s_ucRnRxAddDecode[3] = b[3];

                    System.arraycopy( pBuf,CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX+1,s_ucRnRxAddDecode,4,usCmdLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN-1-1 );
                    s_ucRnRxAddDecode[usCmdLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN+4-2] = 0;


                    if (s_fGetDataFun != null) {
                        s_fGetDataFun.ts_get_data_fun(s_pGetDataParam, s_ucRnRxAddDecode, usCmdLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN-1-1+4);
                    }
                }
                // If another network frame starts right after this one and more than 8 further
                // bytes are buffered, that frame is parsed now from a copy; the return value still
                // covers only this frame.
                if( usCmdLen+8 < usLen && pBuf[usCmdLen] == CTS_CMD_TYPE_E.RN_CMD_FLAG){
                    byte[] ptmp = new byte[usLen-usCmdLen];
                    System.arraycopy(pBuf, usCmdLen, ptmp, 0, usLen-usCmdLen);
                    _ts_scan_rn_rcv_cmd_extend_process(ptmp,usLen-usCmdLen);
                }
                return usCmdLen;
            }

            // 处理网络帧中封装的指令
            byte[] ptmp = new byte[usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN];
            // The wrapped command starts at index 7. Everything buffered from there on, including
            // the XOR byte and any following bytes, is offered to the extended parser and then to
            // the short parser.
            System.arraycopy(pBuf, CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX, ptmp, 0, usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN);
            int usLenTemp = _hd_ts_scan_rcv_cmd_extend_process(ptmp,usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN);
            if(0 == usLenTemp){
                usLenTemp = _hd_ts_scan_rcv_cmd_process(ptmp, usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN);
            }
            // If neither parser took the data and it begins with 0xC0, it is parsed as a nested
            // network frame. If a command was taken and a 0xC0 follows it one byte later (after
            // the XOR byte), that next frame is parsed from a copy.
            if(usLenTemp == 0 && pBuf[CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX] == CTS_CMD_TYPE_E.RN_CMD_FLAG){
                _ts_scan_rn_rcv_cmd_extend_process(ptmp, usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN-1);
            }else if(usLenTemp !=  0 && CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX+usLenTemp+1 < usLen && pBuf[CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX+usLenTemp+1] == CTS_CMD_TYPE_E.RN_CMD_FLAG){
                ptmp = new byte[usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN-usLenTemp-1];
                System.arraycopy(pBuf, CTS_CMD_TYPE_E.RN_CMD_DATA_START_INDEX+usLenTemp+1, ptmp, 0, usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN-usLenTemp-1);
                _ts_scan_rn_rcv_cmd_extend_process(ptmp, usLen-CTS_CMD_TYPE_E.RN_CMD_HEAD_LEN-usLenTemp-1);
            }
            // A 5 ms pause follows each wrapped command before the frame size is returned.
            Thread.sleep(5);
            return usCmdLen;
        }

    }

    /**********************************************************************
    * 函数名称：TimerProc
    * 功能描述：网络模式下定时发送广播
    * 参数描述：无
    * 返回值： 无
    ***********************************************************************/
    class TimerProc implements Runnable {
        /**
         * In network mode with an open port, sends a frame with no data to address 0xFFFF every 59
         * s. It writes directly, not through the send queue.
         */
        String name;
        Thread t;
        public volatile boolean exit = false;

        TimerProc(String threadname) {
            name = threadname;
            t = new Thread(this, name);
            t.start();
        }
        @Override
        public void run() {

            // 0xFFFF lies outside the per-address table, so no wait is ever set for this frame.
            byte[] ucbcDeviceadd = {(byte)0xFF,(byte)0xFF};

            while (!exit) {
                try {
                    if (s_ucRs485NetMode)
                    {
                        if(ts_scan_get_uart_state()==1) {
                            _ts_rn_send_cmd(RN_CMD_TYPE_E.CMDTYPE_SE955, null, 0, ucbcDeviceadd);
                        }
                    }
                    // The sleep runs in both modes, so switching network mode on takes effect at
                    // the next wake-up, up to 59 s later; exit() is noticed at the same point.
                    Thread.sleep(59*1000);
                } catch (InterruptedException e) {
                }
            }
        }

        public void exit() {
            exit = true;
        }
    }

}
