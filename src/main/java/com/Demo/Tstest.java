/*
 * Runs a console test program for a HID barcode scanner, with every call going through one shared
 * TsHidScan object and keys read one byte at a time from standard input. main registers a data
 * callback that prints each decoded buffer and a state callback that queries device details when
 * the state byte is 1. It then initializes the library and loops over key presses. Keys 7 and 8
 * pass the input to test_page1 (device settings, custom data, light, beep, voice, prefix and
 * suffix) and test_page2 (NFC parameters, reads and block writes). Both pages return to the main
 * loop on 'q' or at end of input.
 */
package com.Demo;

import com.company.TsHidScan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;

public class Tstest {

    /**
     * The one library object used by main, both callbacks and both pages. It is static so that the
     * anonymous callback classes inside main can reach it.
     */
    static TsHidScan Tsexample = new TsHidScan();
    /**
     * Used only by test_read_num, for whole numbers typed inside the NFC page; the key menus read
     * single bytes straight from System.in instead.
     */
    static Scanner sc=new Scanner(System.in);


    /**
     * Counts data callbacks since start. It is a static field rather than a local in main because
     * the anonymous callback class changes it, and Java lets inner classes only read effectively
     * final locals.
     */
    static int uiDecodeCnt = 0;



    public static void main(String[] args) throws InterruptedException, IOException {

        int iRet = -1;


        TsHidScan.TsDataCallBack tsdatacallback = new TsHidScan.TsDataCallBack(){
            @Override
            public int ts_get_data_fun(byte[] pParam, byte[] pbuf, int uiBufLen){
                // The counter is raised before printing, so the first result shows as [001] and
                // the twelfth as [012]; %03d pads to three digits but never cuts, so the 1000th
                // shows as [1000].
                System.out.printf("[%03d]len:%d, buf:", ++uiDecodeCnt, uiBufLen);
                // The first uiBufLen bytes of pbuf are printed as text.
                System.out.print(new String(pbuf, 0, uiBufLen));
                System.out.println();
                // Returns 0 for every buffer, whatever its content or length.
                return 0;
            }
        };

        // Only state 1 leads to the device queries below; any other state value is printed and
        // nothing more happens.
        TsHidScan.TsStateCallBack tsstatecallback = new TsHidScan.TsStateCallBack() {
            @Override
            public int ts_scan_state_fun(byte[] pParam, byte ucState){
                byte ucBufTemp[];
                int iTemp;
                String stbuf;


                System.out.printf("状态=%d\r\n", ucState);   //设备热插拔状态

                if(ucState == 1) {
                    //查询设备插入信息

                    ucBufTemp = new byte[128];
                    // Each query gets a fresh 128-byte buffer and passes its full length as
                    // capacity. The printed Len is the call's return value, while the string is
                    // built from all 128 bytes, so bytes past the returned length also become
                    // characters.
                    iTemp = Tsexample.ts_scan_get_product_name(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, product name:%s\r\n",iTemp, stbuf);

                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_product_id(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, product id:%s\r\n",iTemp, stbuf);


                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_product_date(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, product date:%s\r\n",iTemp, stbuf);


                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_custom_name(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, custom name:%s\r\n",iTemp, stbuf);


                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_custom_id(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, custom id:%s\r\n",iTemp, stbuf);

                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_custom_date(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, custom date:%s\r\n",iTemp, stbuf);


                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_firmware_version(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, firmware version:%s\r\n",iTemp, stbuf);

                    ucBufTemp = new byte[128];
                    iTemp = Tsexample.ts_scan_get_hardware_version(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, hardware version:%s\r\n",iTemp, stbuf);

                    ucBufTemp = new byte[128];
                    // The complex SN is the last of nine queries made in a fixed order; none of
                    // them checks the previous result, so a failing query does not stop the rest.
                    iTemp = Tsexample.ts_scan_get_complex_sn(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, COMPLEX SN:%s\r\n",iTemp, stbuf);

                }
                // The state callback likewise returns 0 in every case.
                return 0;
            }
        };
        // Both callbacks are registered before ts_scan_init is called below, and each registration
        // passes null as its first argument.
        Tsexample.ts_scan_get_data_fun_register(null, tsdatacallback);
        Tsexample.ts_scan_state_fun_register(null, tsstatecallback);
        System.out.print("hello c++ hidpos scan demo\r\n");
        System.out.printf("scan dll ver:%s [%d]\r\n",Tsexample.ts_scan_get_version(), Tsexample.ts_scan_get_product_type());


        // Its return value is not checked here; key 7 on page 1 makes the same call and reports
        // success or failure.
        Tsexample.ts_scan_init();


        test_main_explain();
        // Loops until 'q' or end of input. System.in.read returns one byte per call, so the
        // line-end bytes from Enter arrive as extra keys and fall to the default branch, and
        // typing 12 then Enter runs key 1 and then key 2.
        while(true)
        {
            //通过 while循环发送命令
            switch (System.in.read())
            {
                case '0':
                    test_main_explain();
                    break;
                case '1':
                    //解码开关
                    iRet = Tsexample.ts_scan_decode_start();
                    if(-1 == iRet)
                        System.out.print("ts_scan_decode_start FAIL!!!\r\n");
                    else
                        System.out.print("start\r\n");
                    break;
                case '2':
                    iRet =  Tsexample.ts_scan_decode_stop();
                    if(-1 == iRet)
                        System.out.print("ts_scan_decode_stop FAIL!!!\r\n");
                    else
                        System.out.print("stop\r\n");
                    break;
                case '3':
                    //kb开关
                    iRet =  Tsexample.ts_scan_kbw_enable((byte)0);
                    if(-1 == iRet)
                        System.out.print("禁止KBW FAIL!!!\r\n");
                    else
                        System.out.print("禁止KBW SUCC\r\n");

                    break;
                case '4':

                    iRet =  Tsexample.ts_scan_kbw_enable((byte)1);
                    if(-1 == iRet)
                        System.out.print("使能KBW FAIL!!!\r\n");
                    else
                        System.out.print("使能KBW SUCC\r\n");
                    break;

                case '7':
                    // The page reads System.in itself until its own 'q' or end of input. On return
                    // the main menu is not printed again, so key 0 is needed to see it.
                    test_page1();
                    break;
                case '8':
                    test_page2();
                    break;

                // System.in.read returns -1 at end of input, so closed input ends the program the
                // same way 'q' does, with exit status 1.
                case -1:
                case 'q':
                    System .exit(1);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * reads a typed number. Text that is not a number is passed over and asked for again.
     *
     **/
    static int test_read_num()
    {
        // hasNextInt blocks until a token is available. A token such as abc is consumed by sc.next
        // and the prompt repeats, while 42 ends the loop and is returned by nextInt.
        while (!sc.hasNextInt())
        {
            sc.next();
            System.out.print("请输入数字\r\n");
        }
        return sc.nextInt();
    }

    /**
     * the main page explain.
     *
     **/
    static void test_main_explain()
    {
        System.out.print("#####################################\r\n");
        System.out.print("1:开启扫描\r\n");
        System.out.print("2:结束扫描\r\n");
        System.out.print("3:禁止KBW\r\n");
        System.out.print("4:使能KBW\r\n");
        System.out.print("7:进入第一页\r\n");
        System.out.print("8:进入第二页\r\n");
        System.out.print("0:查看测试说明\r\n");
        System.out.print("q:退出\r\n");
        System.out.print("#####################################\r\n");
    }

    /**
     * the one page explain.
     *
     **/
    static void test_page1_explain()
    {
        // Keys 1 to 9 and a to p each map to one branch of test_page1. Key c reports the mode
        // numbers 0, 1 and 2 that keys 9, a and b set.
        System.out.print("1:查询SN\r\n");
        System.out.print("2:查询NAME\r\n");
        System.out.print("3:查询固件版本\r\n");
        System.out.print("4:查询复合SN\r\n");
        System.out.print("5:测试写入用户自定义数据:写入数据：0x05，写入长度：2K\r\n");
        System.out.print("6:测试读出用户自定义数据\r\n");
        System.out.print("7:加载SDK资源\r\n");
        System.out.print("8:释放SDK资源\r\n");


        System.out.print("9:照明灯自动工作：识读时亮(临时，可永久)\r\n");
        System.out.print("a:照明灯手动工作：常亮(临时，可永久)\r\n");
        System.out.print("b:照明灯手动工作：常灭(临时，可永久)\r\n");
        System.out.print("c:当前照明灯模式(0:识读时亮, 1:常亮, 2:常灭)\r\n");

        System.out.print("d:蜂鸣器播放：声音0\r\n");
        System.out.print("e:蜂鸣器播放：声音1\r\n");
        System.out.print("f:语音播放\r\n");
        System.out.print("g:设置单次扫码时间：时间要大于5小于255\r\n");
        System.out.print("h:获取单次扫码时间\r\n");
        System.out.print("i:设置前缀 0~10\r\n");
        System.out.print("j:获取前缀 0~10\r\n");
        System.out.print("k:设置后缀 0~10\r\n");
        System.out.print("l:获取后缀 0~10\r\n");
        System.out.print("m: 查询设备设备连接正常\r\n");
        System.out.print("n: 使能扫描\r\n");
        System.out.print("o: 禁止扫描\r\n");
        System.out.print("p: 查询设备是否在解码中\r\n");
        System.out.print("0:查看测试说明\r\n");
        System.out.print("q:退出\r\n");
    }

    /**
     * the two page explain.
     *
     **/
    static void test_page2_explain()
    {
        // Key 1 is followed by a numeric choice of parameter, and then its value, both read
        // through test_read_num inside test_page1's sibling test_page2.
        System.out.print("1: 设置NFC基本参数\r\n");
        System.out.print("2: NFC指令读ID/扇区(BLOCK)\r\n");
        System.out.print("3: NFC写扇区(BLOCK)数据\r\n");
        System.out.print("0:查看测试说明\r\n");
        System.out.print("q:退出\r\n");
    }

    /**
     * Prepares fixed test data once on each entry: 2048 bytes of 0x05 to write as custom data, and
     * a 2048-byte array to read it back into. It then runs its own key loop over System.in. An
     * IOException from key f, raised when the sound file cannot be fully read, propagates out of
     * this method and out of main.
     */
    static void test_page1()
            throws IOException, InterruptedException
    {
        int ui = 0;
        int iRet = -1;
        byte ucWrite[];
        byte ucRead[];
        // 2048 matches both array sizes below and is never changed, so the write always sends the
        // whole pattern.
        int usWriteLen = 2048;
        int usReadLen = 0;
        String stbuf;
        byte ucBufTemp[];
        byte ucMode = 0;
		byte isTemp = 0;

        ucWrite = new byte[2048];
        ucRead = new byte[2048];
        // Every byte of the write buffer is 0x05, the value named in the key 5 menu entry, so a
        // read after a successful write can be compared against that one value.
        for(int i=0;i<usWriteLen;i++)
            ucWrite[i] = 0x05;
        test_page1_explain();
        while(true)
        {
            // Set back to 0 for each key; only keys m and p store into it.
            int iTemp = 0;
            //通过 while循环发送命令
            switch (System.in.read())
            {
                case '0':
                    test_page1_explain();
                    break;
                case '1':

                    ucBufTemp = new byte[128];
                    // The value printed as SN comes from ts_scan_get_product_id. As in the state
                    // callback, the whole 128-byte buffer becomes the text.
                    iRet = Tsexample.ts_scan_get_product_id(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, SN:%s\r\n",iRet, stbuf);
                    break;
                case '2':
                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_product_name(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, NAME:%s\r\n",iRet, stbuf);
                    break;
                case '3':
                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_firmware_version(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, FVER:%s\r\n",iRet, stbuf);
                    break;
                case '4':
                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_complex_sn(ucBufTemp,ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, COMPLEX SN:%s\r\n",iRet, stbuf);
                    break;

                case '5':
                    // Writes the whole 2048-byte pattern. On success all 2048 bytes are printed as
                    // 0x05, followed by WriteLen: 2048.
                    iRet = Tsexample.ts_scan_custom_data_write(ucWrite, usWriteLen);
                    if(-1 == iRet)
                        System.out.print("custom data write FAIL!!!\r\n");
                    else
                    {
                        System.out.print("custom data write: ");
                        for(ui=0; ui<usWriteLen; ui++)
                            System.out.printf("0x%02X ",ucWrite[ui]);
                        System.out.printf(" ,WriteLen: %d\r\n",usWriteLen);
                    }
                    break;

                case '6':
                    // This first read only decides failure against -1. On success a second read
                    // with capacity 2048 supplies the count, and exactly that many bytes of ucRead
                    // are printed.
                    iRet = Tsexample.ts_scan_custom_data_read(ucRead, usWriteLen);
                    if(-1 == iRet)
                        System.out.print("custom data read FAIL!!!\r\n");
                    else
                    {
                        usReadLen = Tsexample.ts_scan_custom_data_read(ucRead, 2048);

                        for(ui=0; ui<usReadLen; ui++)
                            System.out.printf("0x%02X ", ucRead[ui]);
                        System.out.printf(" ,ReadLen:%d\r\n", usReadLen);
                    }
                    break;


                case '7':
                    // Makes the same init call main makes at start. Key 8 calls ts_scan_deinit, so
                    // the two keys can be pressed in turn to release the library and set it up
                    // again within one run.
                    iRet = Tsexample.ts_scan_init();
                    if(-1 == iRet)
                    {
                        System.out.print("ts_scan_init fail\r\n");
                    }
                    else
                    {
                        System.out.print("ts_scan_init succ\r\n");
                    }
                    break;
                case '8':
                    iRet = Tsexample.ts_scan_deinit();
                    if(-1 == iRet)
                    {
                        System.out.print("ts_scan_deinit fail\r\n");
                    }
                    else
                    {
                        System.out.print("ts_scan_deinit succ\r\n");
                    }
                    break;
                case '9':
				    // ucMode picks the light mode: 0 here, 1 under key a and 2 under key b, the
				    // numbers key c reports. isTemp is 0 in all three branches. All three print
				    // the same success and failure text, so the resulting mode shows only through
				    // key c.
				    ucMode = 0;
					isTemp = 0;
                    iRet = Tsexample.ts_scan_set_light_mode(ucMode, isTemp);
                    if(-1 == iRet)
                    {
                        System.out.print("照明灯开启 失败\r\n");
                    }
                    else
                    {
                        System.out.print("照明灯开启 成功\r\n");
                    }
                    break;
				case 'a':
					ucMode = 1;
					isTemp = 0;
					iRet = Tsexample.ts_scan_set_light_mode(ucMode, isTemp);
					if(-1 == iRet)
					{
						System.out.print("照明灯开启 失败\r\n");
					}
					else
					{
						System.out.print("照明灯开启 成功\r\n");
					}
					break;
				case 'b':
					ucMode = 2;
					isTemp = 0;
					iRet = Tsexample.ts_scan_set_light_mode(ucMode, isTemp);
					if(-1 == iRet)
					{
						System.out.print("照明灯开启 失败\r\n");
					}
					else
					{
						System.out.print("照明灯开启 成功\r\n");
					}
					break;
                case 'c':
                    //照明灯模式获取
                    iRet = Tsexample.ts_scan_get_light_mode();
                    // The return is printed in hex even when it signals failure. Mode 1 shows as
                    // 0x01, and a return of -1 as 0xFFFFFFFF, because %02X pads an int but never
                    // truncates it.
                    System.out.printf("获取照明灯模式：0x%02X\r\n",iRet);
                    break;
                case 'd':
                    // 0 here and 1 under key e pick the two sounds in the menu. Only a failure
                    // produces console output.
                    iRet = Tsexample.ts_scan_beep_play((byte)0);
                    if(-1 == iRet)
                    {
                        System.out.print("Beep播放失败\r\n");
                    }
                    break;
                case 'e':
                    iRet = Tsexample.ts_scan_beep_play((byte)1);
                    if(-1 == iRet)
                    {
                        System.out.print("Beep播放失败\r\n");
                    }
                    break;


                case 'f':

                    // The file name is resolved against the working directory. A missing file is
                    // reported, and the menu goes on.
                    File file = new File("test_round.wav");
                    if (!file.exists())
                    {
                        System.out.print("音频文件不存在\r\n");
                        break;
                    }

                    long fileSize = file.length ();
                    if (fileSize > Integer.MAX_VALUE) 
                    {
                          System. out.println("音频文件过大");
                    }

                    System.out.printf("文件大小:%d\r\n", fileSize);
                    FileInputStream fi = new FileInputStream(file);
                    // The buffer is sized to the whole file, for example 44000 bytes for a
                    // 44000-byte file, because the complete content is passed in one call below.
                    byte[] buffer = new byte[( int ) fileSize];

                    // Reads in the given byte array

                    int offset = 0;
                    int numRead = 0;
                    // read may return fewer bytes than asked, so the loop keeps filling from
                    // offset. It stops when the buffer is full or when read returns -1 at end of
                    // file.
                    while ( offset < buffer.length && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) 
                    {
                        offset += numRead;
                    }

                    // Reaching end of file early leaves offset below the buffer length. The
                    // IOException then propagates out of test_page1 and out of main.
                    if (offset != buffer.length) 
                    {
                        throw new IOException("Could not completely read file " + file.getName());
                    }

                    fi.close();

                    // offset equals the file length at this point. Unlike most calls in this
                    // class, success is tested as exactly 0, so any other return prints fail.
                    iRet = Tsexample.ts_scan_play_voice(buffer, offset);
                    if(iRet == 0)
                        System.out.print("ts_scan_play_voice succ\r\n");
                    else
                        System.out.print("ts_scan_play_voice fail!!!\r\n");
                    break;

                case 'g':
                    {
						// 50 lies inside the 5 to 255 range the menu gives. Key h prints its
						// reading times 100 as milliseconds, so a stored 50 would read back as
						// 5000ms.
						int uctime = 50;
                        iRet = Tsexample.ts_scan_set_one_scan_time(uctime, (byte)0);
                        if (iRet < 0) 
                        {
                            System.out.print("set one scan time fall\r\n");
                        } 
                        else 
                        {
                            System.out.print("set one scan time ok\r\n");
                        }
                    }
                    break;
                case 'h':
                    iRet = Tsexample.ts_scan_get_one_scan_time();
                    // Negative returns are failures. Any other value is multiplied by 100 for
                    // printing, so 30 shows as 3000ms.
                    if (iRet < 0) 
                    {
                        System.out.print("get one scan time fall\r\n");
                    } 
                    else 
                    {
                        System.out.printf("get one scan time %dms\r\n", iRet*100);
                    }
                    break;
                case 'i':
                    {
                        // Ten bytes are allocated but only the first two are filled, with 65 and
                        // 66, which %x prints as 41 42. The length 2 passed below limits the
                        // prefix to those two bytes.
                        byte[] sbufp = new byte[10];
                        System.out.print("set prefix=");
                        for(int i = 0; i < 2; i++) 
                        {
                            sbufp[i] = (byte) ( 65+i );
                            System.out.printf( "%x ", sbufp[i]);
                         }
                        
                        System.out.print("\r\n");
                        iRet = Tsexample.ts_scan_set_Prefix(sbufp, 2, (byte)0);
                        if (iRet < 0) 
                        {
                            System.out.print("ts_scan_set_Prefix fall\r\n");
                        } 
                        else 
                        {
                            System.out.print("ts_scan_set_Prefix ok\r\n");
                        }
                     }
                    break;
                case 'j':
                 {
                        byte rbufp[] = new byte[64];
                        // The capacity passed is 10, below the 64-byte array size and matching the
                        // 0 to 10 range in the menu. Only a return above 0 counts as success, so a
                        // return of 0 prints the failure text; otherwise exactly that many bytes
                        // are printed.
                        iRet = Tsexample.ts_scan_get_Prefix(rbufp,10);
                        if (iRet > 0) 
                        {
                            System.out.print("get prefix=");
                            for(int i = 0; i < iRet; i++) 
                            {
                                System.out.printf("%x ", rbufp[i]);
                            }
                            System.out.print("\r\n");
                                    
                        } 
                        else 
                        {
                            System.out.print("get prefix fail\r\n");
                        } 
                } 
                break;
                case 'k':
                 {
                     byte sbufs[] = new byte[64];
                     System.out.print("set Suffix=");
                     for(int i = 0; i < 2; i++) 
                     {
                        // The suffix bytes are 81 and 82, printed as 51 52. As with the prefix,
                        // only the first two bytes of the array are sent.
                        sbufs[i] = (byte) ( 81+i);
                        System.out.printf("%x ", sbufs[i]);
                      }
                        
                     System.out.print("\r\n");
                     iRet = Tsexample.ts_scan_set_Suffix(sbufs, 2, (byte)0);
                     if (iRet < 0) 
                     {
                        System.out.print("ts_scan_set_Suffix fall\r\n");
                     } 
                     else 
                     {
                        System.out.print("ts_scan_set_Suffix ok\r\n");
                     }
                 } 
                 break;
                 case 'l':
                 {
                        byte rbufs[] = new byte[64];
                        // Follows the same rule as key j: a return of 0 or less prints the failure
                        // text, and success prints exactly the returned count of bytes.
                        iRet = Tsexample.ts_scan_get_Suffix(rbufs,10);
                        if (iRet > 0) 
                        {
                            System.out.print("get suffix=");
                            for(int i = 0; i < iRet; i++) 
                            {
                                System.out.printf("%x ", rbufs[i]);
                            }
                            System.out.print("\r\n");
                                    
                        } 
                        else 
                        {
                            System.out.print("get suffix fail\r\n");
                        } 
                } 
                break;
                case 'm':
                     // Only the sign is checked: any negative value prints disconnect, and zero or
                     // above prints ok.
                     iTemp = Tsexample.ts_scan_get_device_state();
                    if (iTemp < 0)
                    {
                        System.out.print("scan device is disconnect\r\n");
                     }
                    else
                    {
                        System.out.print("scan device is ok\r\n");
                     }
                    break;
                case 'n':
                    // 1 enables scanning and 0, under key o, disables it. Only a return of exactly
                    // 0 counts as success.
                    if(0 == Tsexample.ts_scan_sw((byte)1))
                    {
                        System.out.print("The device enables code scanning \r\n");
                    }
                    else
                    {
                        System.out.print("\t\ts_scan_sw fail!!!\r\n");
                    }
                     break;
                case 'o':   
                     if(0 == Tsexample.ts_scan_sw((byte)0))
                    {
                        System.out.print("The device disables code scanning\r\n");
                    }
                    else
                    {
                        System.out.print("\t\ts_scan_sw fail!!!\r\n");
                    }
                     break;
                case 'p':
                    // Three outcomes are printed: negative as a failed request, 0 as idle and 1 as
                    // decoding. Any other non-negative value prints nothing.
                    iTemp =Tsexample.ts_scan_decode_status_request();
                    if (iTemp < 0) 
                    {
                      System.out.print("request device decode status fail! \r\n");
                     } 
                    else 
                    {
                    if (iTemp == 0) 
                    {
                      System.out.print("scan device is idle \r\n");
                    }
                    else if (iTemp == 1) 
                    {
                      System.out.print("scan device is decoding \r\n");
                    }
                    }
                break;


                // Returns to main's loop rather than exiting, so 'q' here only leaves the page,
                // and a second 'q' in main ends the program.
                case -1:
                case 'q':
                    return ;
                    
                default:
                    break;
            }
        }
    }

    /**
     * Runs a second key loop for NFC settings, card reads and block writes, with the same exit
     * rule as test_page1. Numbers typed after a key are read through test_read_num and cast to a
     * byte before being passed on, so only their low eight bits reach the library.
     */
    static void test_page2()
            throws
            IOException, InterruptedException
    {
        int ui = 0;
        int iRet = -1;
        byte ucBuf[];
        int usReadType = 0;
        int usWorkMode = 0;
        int usWriteGroup = 0;

        // Three fixed 16-byte patterns for key 3, chosen by typing 1, 2 or 3. The length 16 is
        // passed with each one.
        byte ucGroup1[] =
                {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte)0x88, (byte)0x99, 0x00, (byte)0xAA, (byte)0xBB, (byte)0xCC, (byte)0xDD, (byte)0xEE, (byte)0xFF};
        byte ucGroup2[] =
                {0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11};
        byte ucGroup3[] =
                {(byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99,
                        (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99};

        // ucKey1 and ucKey2 are 6-byte keys. ucKey3 is ucKey1 followed by ucKey2, 12 bytes in all,
        // and is used when both keys are changed at once under choice 8.
        byte ucKey1[]={0x11,0x22,0x33,0x44,0x55,0x66};
        byte ucKey2[]={(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
        byte ucKey3[]={0x11,0x22,0x33,0x44,0x55,0x66,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};

        test_page2_explain();
        while(true)
        {
            // Set back to -1 for each key, so a branch that makes no call reports failure.
            iRet = -1;
            //通过 while循环发送命令
            switch (System.in.read())
            {
                case '0':
                    test_page2_explain();
                    break;
                case '1':
                {
                    System.out.print ("请输入NFC工作参数 1:工作模式 2:ID格式 3:扇区or页数据格式 4:块号 5:密钥类型 6:密钥A值 7:密钥B值 8:改卡密钥\r\n");
                    // The first number picks which parameter to set, 1 to 8 as the prompt lists.
                    // usWorkMode is then overwritten by the value for that parameter. A first
                    // number outside 1 to 8 matches no branch and prints nothing.
                    usWorkMode = test_read_num();
                    if (usWorkMode == 1) 
                    {
                         System.out.print("请输入NFC工作模式\r\n");
                         usWorkMode = test_read_num();
                         // The cast keeps only the low byte, so typing 258 sends 2. The value cast
                         // for the ID format, data format, block number and key type below is cut
                         // the same way.
                         iRet = Tsexample.ts_scan_set_nfc_work_mode((byte)usWorkMode, (byte)0);
                         if (-1 == iRet) 
                         {
                            System.out.print("ts_scan_set_nfc_work_mode FAIL!!!\r\n");
                          } 
                         else 
                         {
                             System.out.printf("set work mode:%d succ\r\n", usWorkMode);
                         }
                    }
                    else if (usWorkMode == 2) 
                    {
                        System.out.print("ID格式 0原始DEC 1倒置DEC 2字节翻转DEC 3十六进制字符 4字节翻转十六进制字符 \r\n");
                        usWorkMode = test_read_num();
                        iRet = Tsexample.ts_scan_set_nfc_id_format((byte)usWorkMode, (byte)0);
                        if (-1 == iRet) 
                        {
                            System.out.printf("ts_scan_set_nfc_id_format[%d]: FAIL!!!\r\n", usWorkMode);
                        } 
                        else 
                        {
                         System.out.printf("set id format[%d]: succ\r\n", usWorkMode);
                        }
                    }
                    else if (usWorkMode == 3) 
                    {
                        System.out.print("扇区or页数据格式 0:ASCII 1:HEX \r\n");
                        usWorkMode = test_read_num();           
                        iRet = Tsexample.ts_scan_set_nfc_data_format((byte)usWorkMode, (byte)0);
                        if (-1 == iRet) 
                        {
                             System.out.printf("ts_scan_set_nfc_data_format[%d]: FAIL!!!\r\n", usWorkMode);
                        } 
                        else 
                        {
                             System.out.printf("set data format[%d]: succ\r\n", usWorkMode);
                        }
                    }
                    else if (usWorkMode == 4) 
                    {
                        System.out.print("输入块号 \r\n");
                        usWorkMode = test_read_num();            
                        iRet = Tsexample.ts_scan_set_nfc_block_num((byte)usWorkMode, (byte)0);
                        if (-1 == iRet) 
                        {
                            System.out.printf("ts_scan_set_nfc_block_num[%d]: FAIL!!!\r\n", usWorkMode);
                        } 
                        else 
                        {
                             System.out.printf("set block num[%d]: succ\r\n", usWorkMode);
                        }
                    }
                    else if (usWorkMode == 5) 
                    {
                        System.out.print("密钥类型 0:密钥A 1:密钥B \r\n");
                        usWorkMode = test_read_num();            
                        iRet = Tsexample.ts_scan_set_nfc_key_type((byte)usWorkMode, (byte)0);
                        if (-1 == iRet) 
                        {
                             System.out.printf("ts_scan_set_nfc_key_type[%d]: FAIL!!!\r\n", usWorkMode);
                        } 
                        else 
                        {
                             System.out.printf("set key type[%d]: succ\r\n", usWorkMode);
                        }
                    }
                    else if (usWorkMode == 6) 
                    {
                        System.out.print("密钥A值 1:密钥A 11 22 33 44 55 66  2:密钥A FF FF FF FF FF FF\r\n"); 
                        usWorkMode = test_read_num();         
                        // Only choices 1 and 2 make a call. Any other number leaves iRet at the -1
                        // set at the loop start, so FAIL is printed with the number typed.
                        if(usWorkMode == 1)
                            iRet = Tsexample.ts_scan_set_nfc_key_a(ucKey1,6,(byte)0);
                        else if (usWorkMode == 2)  
                            iRet = Tsexample.ts_scan_set_nfc_key_a(ucKey2,6,(byte)0);
                        if (-1 == iRet) 
                        {
                            System.out.printf("ts_scan_set_nfc_key_a[%d]: FAIL!!!\r\n", usWorkMode);
                        } 
                        else 
                        {
                            System.out.printf("set key type[%d]: succ\r\n", usWorkMode);
                        }
                    }
                else if (usWorkMode == 7)
                {
                    System.out.print ("密钥B值 1:密钥B 11 22 33 44 55 66 2:密钥B FF FF FF FF FF FF\r\n");
                    usWorkMode = test_read_num ();
                    if(usWorkMode == 1)
                        iRet = Tsexample.ts_scan_set_nfc_key_b(ucKey1,6,(byte)0);
                    else if (usWorkMode == 2)
                        iRet = Tsexample.ts_scan_set_nfc_key_b (ucKey2, 6, (byte) 0);
                    if (-1 == iRet) 
                    {
                      System.out.printf ("ts_scan_set_nfc_key_b[%d]: FAIL!!!\r\n", usWorkMode);
                    } 
                    else 
                    {
                      System.out.printf ("set key type[%d]: succ\r\n", usWorkMode);
                    }
                } 
                else if (usWorkMode == 8) 
                {
                    System.out.print ("请输入更改密钥方式 1:修改密钥A为Key1, 2:修改密钥A为Key2, 3:同时修改密钥A为Key1,B为Key2 \r\n");
                    usWorkMode = test_read_num ();
                    if (usWorkMode == 1) {
                      // Choices 1 and 2 pass mode byte 0 with one 6-byte key. Choice 3 passes mode
                      // 2 with the 12-byte ucKey3 and length 12. Any other number prints the 1~3
                      // prompt and then, with iRet still -1, the FAIL line.
                      iRet = Tsexample.ts_scan_nfc_change_mf1_key ( (byte) 0, ucKey1, 6);
                    } else if (usWorkMode == 2) {
                      iRet = Tsexample.ts_scan_nfc_change_mf1_key ( (byte) 0, ucKey2, 6);
                    } else if (usWorkMode == 3) {
                      iRet = Tsexample.ts_scan_nfc_change_mf1_key ( (byte) 2, ucKey3, 12);
                    } else {
                      System.out.print ("请输入更改密钥方式 1~3\r\n");
                    }
            
                    if (-1 == iRet) 
                    {
                      System.out.printf ("ts_scan_nfc_change_mf1_key[%d]: FAIL!!!\r\n", usWorkMode);
                     } 
                    else 
                    {
                      System.out.printf ("set change type[%d]: succ\r\n", usWorkMode);
                    }
                 }

                } break;
                case '2':
                    System.out.print ("请输入读类型\r\n");
                    usReadType = test_read_num ();
                    System.out.printf ("usReadType=%d\r\n", usReadType);
             
                    ucBuf = new byte[512];
                    // The read type is cast to a byte, so 300 is sent as 44. The 512 passed
                    // matches ucBuf's size, and on success the return is used as the number of
                    // bytes to print.
                    iRet = Tsexample.ts_scan_nfc_cmd_read_data ((byte) usReadType, ucBuf, 512);
                    if (-1 == iRet) 
                    {
                      System.out.print ("ts_scan_nfc_cmd_read_data FAIL!!!\r\n");
                    } 
                    else 
                    {
                      System.out.printf ("set read type:%d, iRet:%d\r\n", usReadType, iRet);
                      System.out.print ("read data: ");
                            for (ui = 0; ui < iRet; ui++)
                        System.out.printf ("0x%02X ", ucBuf[ui]);
                      System.out.printf (" ReadLen: %d\r\n", iRet);
                    }
            
                    break;
                case '3':
                    System.out.print ("请输入写入块数据组\r\n");
                    usWriteGroup = test_read_num ();
                    System.out.printf ("usWriteGroup=%d\r\n", usWriteGroup);
             
                    if (usWriteGroup == 1) 
                    {
                        // Numbers other than 1 to 3 make no call, so the -1 set at the loop start
                        // prints FAIL after the 1~3 prompt.
                        iRet = Tsexample.ts_scan_nfc_block_data_write (ucGroup1, 16);
                    } 
                    else if (usWriteGroup == 2) 
                    {
                        iRet = Tsexample.ts_scan_nfc_block_data_write (ucGroup2, 16);
                    } 
                    else if (usWriteGroup == 3) 
                    {
                        iRet = Tsexample.ts_scan_nfc_block_data_write (ucGroup3, 16);
                    } 
                    else 
                    {
                        System.out.print ("请输入写入块数据组 1~3\r\n");
                    }
            
                    if (-1 == iRet) 
                    {
                      System.out.print ("ts_scan_nfc_block_data_write FAIL!!!\r\n");
                    } 
                    else 
                    {
                      System.out.printf ("set write group:%d\r\n", usWriteGroup);
                    }
                    break;
                case -1:
                case 'q':
                    return ;
                    
                default:
                        break;
            }
        }
    }
}
