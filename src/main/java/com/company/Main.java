/*
 * Runs a console test menu that drives one shared TsUartScan scanner object over a serial port.
 * Before the menu appears, main registers a data callback and a state callback, prints the library
 * version, sets the RS485 mode and calls ts_scan_init. Then it reads single key bytes from
 * standard input and dispatches each one through a switch. The main menu lists, opens and closes
 * ports and starts or stops decoding, and it hands off to two submenus: one for device queries and
 * settings, and one for NFC parameters and block reads and writes. Each submenu runs its own key
 * loop and returns to the main loop on q or end of input. Whole numbers such as a port index, a
 * baud rate or an NFC value are read through a shared Scanner.
 */
package com.company;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public class Main {

    /**
     * main, both callbacks and both submenus make every device call through this one static
     * instance.
     */
    static TsUartScan Tsexample = new TsUartScan();
    /**
     * The Scanner is used only by test_read_num for whole numbers, while menu keys are read byte
     * by byte from System.in directly.
     */
    static Scanner sc=new Scanner(System.in);

    /**
     * The data callback is the only code that changes this counter, and it increments before
     * printing, so the first decode is shown as [001].
     */
    static int  uiDecodeCnt = 0;

    /**
     * Callbacks are registered and the RS485 mode is set before ts_scan_init is called. After that
     * the loop runs until q or end of input, which call System.exit.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        // ports stays null until key 1 or 2 fetches a list, which is why key 1 checks for null
        // before clearing the old list.
        ArrayList<String> ports  = null;
        int usuartNum = 0;
        int uiBaudrate = 0;

        // This is called with decoded scan data. It prints the reported length, then the first
        // uiBufLen bytes of pbuf as text, and always returns 0.
        final TsUartScan.TsDataCallBack tsdatacallback = new TsUartScan.TsDataCallBack() {
            @Override
            public int ts_get_data_fun(byte[] pParam,byte[] pbuf, int uiBufLen) {

                // %03d pads to at least three digits, so the 7th call prints [007] and the 1000th
                // prints [1000].
                System.out.printf("[%03d]len:%d, buf:", ++uiDecodeCnt, uiBufLen);

                // The bytes are decoded with the platform default charset.
                System.out.print(new String(pbuf, 0, uiBufLen));

                System.out.println();

                return 0;
            }
        };

        // Every state is printed, but only state 1 leads to the nine device-information queries
        // below, and the callback returns 0 for any state.
        TsUartScan.TsStateCallBack tsstatecallback = new TsUartScan.TsStateCallBack() {
            @Override
            public int ts_scan_state_fun(byte[] pParam,byte ucState) {
                System.out.printf("状态=%d\r\n", ucState);

                if (ucState == 1){
                    // Each query gets a new zero-filled 128-byte buffer. The whole buffer is
                    // turned into text whatever iRet is, so unused zero bytes follow the text in
                    // the output.
                    byte[] ucBufTemp = new byte[128];
                    int iRet;
                    // The returned length is printed as Len but is not checked here, so a -1 from
                    // any query is simply shown as Len:-1.
                    iRet = Tsexample.ts_scan_get_product_name(ucBufTemp, ucBufTemp.length);
                    String stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, product name:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_product_id(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, product id:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_product_date(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, product date:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_custom_name(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, custom name:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_custom_id(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, custom id:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_custom_date(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, custom date:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_firmware_version(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, firmware version:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_hardware_version(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, hardware version:%s\r\n", iRet, stbuf);

                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_complex_sn(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, COMPLEX SN:%s\r\n", iRet, stbuf);
                }

                return 0;
            }
        };

        // Both registrations pass null for pParam, and neither callback above reads its pParam
        // argument.
        Tsexample.ts_scan_get_data_fun_register(null, tsdatacallback);
        Tsexample.ts_scan_state_fun_register(null, tsstatecallback);

        System.out.print("hello c++ hidpos scan demo\r\n");
        // The version string fills %s and the product type fills %d.
        System.out.printf("scan dll ver:%s [%d]\r\n", Tsexample.ts_scan_get_version(), Tsexample.ts_scan_get_product_type());


        //  设置主从机模式，1为主从模式，0为普通模式
        byte ucrnmode = 0;
        // ucrnmode is fixed at 0, so the call always sets normal mode and the else branch prints
        // "set nor mode".
        Tsexample.ts_scan_set_rs485_net_mode(ucrnmode);
        if (1 == ucrnmode){
            System.out.print("set rs485 net mode\r\n");
        }else{
            System.out.print("set nor mode\r\n");
        }

        // The result of this first init is not checked; key 7 on page 1 calls it again and reports
        // success or failure.
        Tsexample.ts_scan_init();

        test_main_explain();

        //循环
        while (true) {
            // Each read returns one byte, so typing "12" and Enter runs key 1 and then key 2. The
            // carriage return and newline bytes match no case and, with no default, are skipped.
            switch (System.in.read()) {
                case '0':
                    test_main_explain();
                    break;
                case '1':

                    if (ports!=null){
                        ports.clear();
                    }

                    // The index printed next to each port is the number that key 2 asks for.
                    ports = Tsexample.ts_scan_uart_findPorts();

                    for (int i = 0; i < ports.size(); i++) {
                        System.out.println(i+":"+ports.get(i));
                    }

                    break;
                case '2':
                    System.out.print("请输入选择的串口\r\n");
                    // test_read_num blocks until a whole number is typed.
                    usuartNum = test_read_num();
                    System.out.println("选择串口:"+usuartNum);

                    // The list is fetched again, so the index is checked against the ports present
                    // now rather than the list shown by key 1. With three ports, 0 to 2 are
                    // accepted and 3 is rejected.
                    ports = Tsexample.ts_scan_uart_findPorts();
                    System.out.println("总串口数量:"+ports.size());

                    // A negative index, or one at or above the port count, is rejected before a baud
                    // rate is asked for.
                    if(usuartNum < 0 || usuartNum>=ports.size())
                    {
                        System.out.println("输入的端口不正确");
                        break;
                    }

                    System.out.print("请输入波特率\r\n");
                    // The baud rate is passed on exactly as typed, with no range check here.
                    uiBaudrate = test_read_num();
                    System.out.println("波特率:"+uiBaudrate);

                    {
                        int  iRet = Tsexample.ts_scan_uart_open(ports.get(usuartNum), uiBaudrate);
                        // Only -1 is treated as failure; any other return value is reported as an
                        // open port.
                        if (-1 == iRet){
                            System.out.print("ts_scan_uart_open FAIL!!!\r\n");
                        }else{
                            System.out.print("uart open ok\r\n");
                        }
                    }

                    break;
                case '3':
                    {
                        // Closing is attempted even if no port was opened, and the result is
                        // judged the same way, with -1 as failure.
                        int iRet = Tsexample.ts_scan_uart_close();
                        if (-1 == iRet){
                            System.out.print("ts_scan_uart_close FAIL!!!\r\n");
                        }else{
                            System.out.print("uart close ok\r\n");
                        }
                    }

                    break;
                case '4':

                    // Only a state of 1 prints open; 0, negative or any other value prints close.
                    if (Tsexample.ts_scan_get_uart_state() == 1){
                        System.out.print("uart is open\r\n");
                    }else {
                        System.out.print("uart is close\r\n");
                    }

                    break;
                case '5':
                    {
                        // Decoded data from a started scan arrives through the data callback
                        // registered above, not through this return value.
                        int iRet = Tsexample.ts_scan_decode_start();
                        if (-1 == iRet){
                            System.out.print("ts_scan_decode_start FAIL!!!\r\n");
                        }else{
                            System.out.print("start\r\n");
                        }
                    }

                    break;
                case '6':
                    {
                        int iRet = Tsexample.ts_scan_decode_stop();
                        if (-1 == iRet){
                            System.out.print("ts_scan_decode_stop FAIL!!!\r\n");
                        }else{
                            System.out.print("stop\r\n");
                        }
                    }

                    break;
                case '7':
                    //进入测试界面一级子项目
                    test_page1();
                    break;
                case '8':
                    //进入测试界面二级子项目
                    test_page2();
                    break;
                // System.in.read returns -1 at end of input, so closed standard input shuts down
                // the same way as q.
                case -1:
                case 'q':
                    // The port is closed whether or not one was opened; the result is printed and
                    // the program exits either way.
                    if (-1 == Tsexample.ts_scan_uart_close()){
                        System.out.print("ts_scan_uart_close FAIL!!!\r\n");
                    }else{
                        System.out.print("close succ\r\n");
                    }

                    // Both outcomes exit with status 1.
                    System.exit(1);
            }
        }
    }

    /**
     * This reads a typed number. Text that is not a number is passed over and asked for again.
     */
    static int test_read_num(){
        while (!sc.hasNextInt()) {
            sc.next();
            System.out.print("请输入数字\r\n");
        }
        return sc.nextInt();
    }

    /**
     * Each key listed here has a matching case in the main loop's switch.
     */
    static void test_main_explain(){
        System.out.print("#####################################\r\n");
        System.out.print("1:获取串口号\r\n");
        System.out.print("2:设置串口号和波特率并打开\r\n");
        System.out.print("3:关闭串口\r\n");
        System.out.print("4:获取串口状态\r\n");

        System.out.print("5:开启扫描\r\n");
        System.out.print("6:结束扫描\r\n");

        System.out.print("7:进入第一页\r\n");
        System.out.print("8:进入第二页\r\n");

        System.out.print("0:查看测试说明\r\n");
        System.out.print("q:退出\r\n");
        System.out.print("#####################################\r\n");
        return;
    }

    /**
     * The letters listed here match the cases in test_page1. Item c's legend, with 0, 1 and 2,
     * gives the modes that keys 9, a and b send.
     */
    static void test_page1_explain(){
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

        System.out.print("p: 获取RN xxxx地址的解码信息\r\n");
        System.out.print("r: 查询设备是否在解码中\r\n");

        System.out.print("0:查看测试说明\r\n");
        System.out.print("q:退出\r\n");
        return;
    }

    /**
     * Only keys 1 to 3, 0 and q are listed, matching the cases in test_page2.
     */
    static void test_page2_explain(){
        System.out.print("1: 设置NFC基本参数\r\n");
        System.out.print("2: NFC指令读ID/扇区(BLOCK)\r\n");
        System.out.print("3: NFC写扇区(BLOCK)数据\r\n");


        System.out.print("0:查看测试说明\r\n");
        System.out.print("q:退出\r\n");
        return;
    }

    /**
     * Returning to main does not reprint the main menu, so key 0 shows it again. The IOException
     * from the voice-file read is declared here and passes up through main.
     */
    static void test_page1() throws IOException, InterruptedException {

        // Both 2048-byte buffers are allocated again each time the page is entered.
        byte[] ucWrite= new byte[2048];
        byte[] ucRead = new byte[2048];


        int usWriteLen = 2048;

        // Every one of the 2048 bytes becomes 0x05, matching item 5's legend of 0x05 written over
        // 2K.
        for(int i=0; i<usWriteLen; i++){
            ucWrite[i] = 0x05;
        }

        test_page1_explain();

        //循环
        while (true) {

            switch (System.in.read()) {
                case '0':
                    test_page1_explain();
                    break;
                case '1':
                    // ucBufTemp, iRet and stbuf are declared in this case but stay in scope for
                    // the rest of the switch block, so later cases assign them without declaring
                    // them again.
                    byte[] ucBufTemp = new byte[128];
                    int iRet = Tsexample.ts_scan_get_product_id(ucBufTemp, ucBufTemp.length);
                    String stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, SN:%s\r\n", iRet, stbuf);
                    break;
                case '2':
                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_product_name(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, NAME:%s\r\n", iRet, stbuf);
                    break;
                case '3':
                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_firmware_version(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, FVER:%s\r\n", iRet, stbuf);
                    break;
                case '4':
                    ucBufTemp = new byte[128];
                    iRet = Tsexample.ts_scan_get_complex_sn(ucBufTemp, ucBufTemp.length);
                    stbuf = new String(ucBufTemp);
                    System.out.printf("Len:%d, COMPLEX SN:%s\r\n", iRet, stbuf);
                    break;
                case '5':
                    // All 2048 bytes are sent. On success each byte is echoed as "0x05 ", about 10
                    // KB of output on one line.
                    if (-1 == Tsexample.ts_scan_custom_data_write(ucWrite, usWriteLen)){
                        System.out.print("custom data write FAIL!!!\r\n");
                    }else{
                        System.out.print("custom data write: ");

                        for(int i=0; i<usWriteLen; i++){
                            System.out.printf( "0x%02X ", ucWrite[i]);
                        }

                        System.out.printf(" ,WriteLen: %d\r\n", usWriteLen);
                    }
                    break;
                case '6':
                    if (-1 == Tsexample.ts_scan_custom_data_read(ucRead, usWriteLen)){
                        System.out.print("custom data read FAIL!!!\r\n");
                    }else{
                        int usReadLen = Tsexample.ts_scan_custom_data_read(ucRead, 2048);

                        // Only as many bytes as usReadLen reports are printed from ucRead.
                        for(int j=0; j<usReadLen; j++){
                            System.out.printf( "0x%02X ", ucRead[j]);
                        }

                        System.out.printf(" ,ReadLen:%d\r\n", usReadLen);

                    }
                    break;
                case '7':
                    if(-1 == Tsexample.ts_scan_init()){
                        System.out.print("ts_scan_init fail\r\n");
                    }else{
                        System.out.print("ts_scan_init succ\r\n");
                    }
                    break;
                case '8':
                    if(-1 == Tsexample.ts_scan_deinit()){
                        System.out.print("ts_scan_deinit fail\r\n");
                    }else{
                        System.out.print("ts_scan_deinit succ\r\n");
                    }

                    break;
                case '9':
                {
                    // Keys 9, a and b differ only in ucMode: 0, 1 and 2. isTemp is 0 in all three,
                    // and all three print the same success and failure text.
                    byte ucMode = 0;
                    byte isTemp = 0;

                    if (-1 == Tsexample.ts_scan_set_light_mode(ucMode, isTemp)){
                        System.out.print("照明灯开启 失败\r\n");
                    }else{
                        System.out.print("照明灯开启 成功\r\n");
                    }
                }
                break;

                case 'a':
                {
                    byte ucMode = 1;
                    byte isTemp = 0;

                    if (-1 == Tsexample.ts_scan_set_light_mode(ucMode, isTemp)){
                        System.out.print("照明灯开启 失败\r\n");
                    }else{
                        System.out.print("照明灯开启 成功\r\n");
                    }
                }
                break;
                case 'b':
                {
                    byte ucMode = 2;
                    byte isTemp = 0;

                    if (-1 == Tsexample.ts_scan_set_light_mode(ucMode, isTemp)){
                        System.out.print("照明灯开启 失败\r\n");
                    }else{
                        System.out.print("照明灯开启 成功\r\n");
                    }
                }
                break;
                case 'c':
                {
                    // %02X on an int prints at least two hex digits, so mode 2 shows as 0x02 and a
                    // return of -1 shows as 0xFFFFFFFF.
                    int ucMode = Tsexample.ts_scan_get_light_mode();

                    System.out.printf("获取照明灯模式：0x%02X\r\n", ucMode);
                }
                break;
                case 'd':
                    // A successful beep prints nothing; only a -1 result gives a message.
                    if (-1 == Tsexample.ts_scan_beep_play((byte) 0)){
                        System.out.print("Beep播放失败\r\n");
                    }
                    break;
                case 'e':
                    if (-1 == Tsexample.ts_scan_beep_play((byte) 1)) {
                        System.out.print("Beep播放失败\r\n");
                    }
                    break;
                case 'f':
                    {
                        //读取音频文件
                        File file = new File("test_round.wav");
                        // A missing file is reported, and the menu goes on.
                        if (!file.exists()) {
                            System.out.print("音频文件不存在\r\n");
                            break;
                        }
                        // A relative name, so the file is looked up in the process's current
                        // working directory.
                        long fileSize = file.length();

                        if (fileSize > Integer.MAX_VALUE) {
                            System.out.println("音频文件过大");
                        }

                        System.out.printf("文件大小:%d\r\n", fileSize);

                        FileInputStream fi = new FileInputStream(file);
                        // The buffer is sized to the whole file, so the complete audio is held in
                        // memory before it is played.
                        byte[] buffer = new byte[(int) fileSize];
                        int offset = 0;
                        int numRead = 0;

                        // A single read may return fewer bytes than asked for, so the loop keeps
                        // reading at offset until the buffer is full or read returns -1. For
                        // example, a 10000-byte file might arrive as 8192 bytes and then 1808.
                        while (offset < buffer.length
                                && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                            offset += numRead;
                        }

                        // 确保所有数据均被读取
                        if (offset != buffer.length) {
                            // This exception is not caught in test_page1 or main, so a short read
                            // ends the program.
                            throw new IOException("Could not completely read file "
                                    + file.getName());
                        }

                        fi.close();

                        // Here only a return of 0 counts as success, while most other calls on
                        // this page treat -1 as failure.
                        if (0 == Tsexample.ts_scan_play_voice(buffer, offset)) {
                            System.out.print("ts_scan_play_voice succ\r\n");
                        } else {
                            System.out.print("ts_scan_play_voice fail!!!\r\n");
                        }
                    }
                    break;
                case 'g':
                {
                    // 50 is sent with a final byte of 0. The legend asks for a value above 5 and
                    // below 255.
                    int uctime = 50;
                    iRet = Tsexample.ts_scan_set_one_scan_time(uctime, (byte) 0);

                    if (iRet < 0) {
                        System.out.print("set one scan time fall\r\n");
                    } else {
                        System.out.print("set one scan time ok\r\n");
                    }
                }
                    break;
                case 'h':
                    iRet = Tsexample.ts_scan_get_one_scan_time();
                    if (iRet < 0) {
                        System.out.print("get one scan time fall\r\n");
                    } else {
                        // The returned value is multiplied by 100 to print milliseconds, so a
                        // return of 50 prints 5000ms.
                        System.out.printf("get one scan time %dms\r\n", iRet*100);
                    }
                    break;
                case 'i':
                {
                    // Only the first two of the 10 bytes are filled, with 'A' and 'B', which print
                    // as "41 42". The length 2 limits the call to those two bytes.
                    int lenp = 2;
                    byte[] sbufp =new byte[10];
                    System.out.print("set prefix=");

                    for (int i = 0;i<lenp;i++)
                    {
                        sbufp[i] = (byte) ('A' + i) ;
                        System.out.printf("%x ", sbufp[i]);
                    }

                    System.out.print("\r\n");
                    iRet = Tsexample.ts_scan_set_Prefix(sbufp, lenp, (byte) 0);

                    if (iRet < 0) {
                        System.out.print("ts_scan_set_Prefix fall\r\n");
                    } else {
                        System.out.print("ts_scan_set_Prefix ok\r\n");
                    }
                }
                    break;
                case 'j':
                {
                    byte[] rbufp = new byte[64];
                    // The buffer holds 64 bytes but 10 is passed as its size. A positive result is
                    // the count of bytes printed, and 0 or less is reported as failure.
                    iRet = Tsexample.ts_scan_get_Prefix(rbufp, 10);
                    if (iRet > 0) {
                        System.out.print("get prefix=");
                        for (int i = 0; i < iRet; i++) {
                            System.out.printf("%x ", rbufp[i]);
                        }
                        System.out.print("\r\n");
                    } else {
                        System.out.print("get prefix fail\r\n");
                    }
                }
                    break;
                case 'k':
                {
                    int lens = 2;
                    byte[] sbufs = new byte[64];
                    System.out.print("set Suffix=");
                    for (int i = 0;i<lens;i++)
                    {
                        // 'Q' and 'R' print as "51 52", and the length 2 limits the call to those
                        // two bytes.
                        sbufs[i] = (byte) ('Q' + i);
                        System.out.printf("%x ", sbufs[i]);
                    }
                    System.out.print("\r\n");
                    iRet = Tsexample.ts_scan_set_Suffix(sbufs, lens, (byte) 0);
                    if (iRet < 0) {
                        System.out.print("ts_scan_set_Suffix fall\r\n");
                    } else {
                        System.out.print("ts_scan_set_Suffix ok\r\n");
                    }
                }
                    break;
                case 'l':
                {
                    byte[] rbufs = new byte[64];
                    // As with the prefix, 10 is passed as the size of a 64-byte buffer, and only a
                    // positive count is printed.
                    iRet = Tsexample.ts_scan_get_Suffix(rbufs, 10);
                    if (iRet > 0) {
                        System.out.print("get suffix=");
                        for (int i = 0; i < iRet; i++) {
                            System.out.printf("%x ", rbufs[i]);
                        }
                        System.out.print("\r\n");
                    } else {
                        System.out.print("get suffix fail\r\n");
                    }
                }
                    break;
                case 'm':
                    {
                        // Any negative result is reported as disconnected; zero or more counts as
                        // connected.
                        iRet = Tsexample.ts_scan_get_device_state();
                        if (iRet < 0) {
                            System.out.print("scan device is disconnect\r\n");
                        } else {
                            System.out.print("scan device is ok\r\n");
                        }
                    }
                    break;
                case 'n':
                // Key n passes 1 and key o passes 0, and for both only a return of 0 counts as
                // success.
                if (0 == Tsexample.ts_scan_sw((byte)1)) {
                    System.out.print("The device enables code scanning \r\n");
                } else {
                    System.out.print("\t\ts_scan_sw fail!!!\r\n");
                }
                break;
                case 'o':
                    if (0 == Tsexample.ts_scan_sw((byte)0)) {
                        System.out.print("The device disables code scanning\r\n");
                    } else {
                        System.out.print("\t\ts_scan_sw fail!!!\r\n");
                    }
                    break;
                case 'p':
                {
                    // The address is fixed and printed with %x, so the message shows 0xfe10.
                    int usrndeviceadd = 0xfe10;

                    System.out.printf("获取从机地址: 0x%x 的解码数据\r\n", usrndeviceadd);

                    iRet = Tsexample.ts_scan_get_fixe_rn_add_decode_data(usrndeviceadd);
                    if (-1 == iRet){
                        System.out.printf("ts_scan_get_fixe_rn_add_decode_data FAIL add:0x%x!!!\r\n",usrndeviceadd);
                    }else{
                        System.out.print("ok\r\n");
                    }
                }
                    break;

                case 'r':
                {
                    int iTemp;
                    // A negative result is a failure, 0 prints idle and 1 prints decoding. Any
                    // other value prints nothing.
                    iTemp = Tsexample.ts_scan_decode_status_request();
                    if(iTemp<0){
                        System.out.print("request device decode status fail! \r\n");
                    }else{
                        if(iTemp == 0){
                            System.out.print("scan device is idle \r\n");
                        }else if(iTemp == 1){
                            System.out.print("scan device is decoding \r\n");
                        }
                    }
                }
                    break;

                // Both end of input and q return to the main loop without closing the port.
                case -1:
                case 'q':
                    return;
            }
        }
    }

    /**
     * The first number typed after key 1 picks which NFC parameter to set, and a second number
     * gives its value. Keys 2 and 3 read data with a chosen read type and write one of three fixed
     * 16-byte blocks.
     */
    static void test_page2() throws IOException, InterruptedException {
        // This is set back to -1 for each key, so a branch below that makes no call reaches the
        // failure message.
        int iRet = -1;

        //block数据
        byte[] ucGroup1 = {0x11,0x22,0x33,0x44,0x55,0x66,0x77,(byte) 0x88,(byte) 0x99,0x00,(byte) 0xAA,(byte) 0xBB,(byte) 0xCC,(byte) 0xDD,(byte) 0xEE,(byte) 0xFF};

        //fill block with 0x11
        byte[] ucGroup2 = {0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11};

        //fill block with 0x99
        byte[] ucGroup3 = {(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99,(byte) 0x99};

        //密钥值

        byte[] ucKey1 = {0x11,0x22,0x33,0x44,0x55,0x66};
        // Both keys are 6 bytes long, matching the length 6 passed with them below.
        byte[] ucKey2 = {(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff};
        // This 12-byte key is ucKey1 followed by ucKey2. It is used only by choice 3 of option 8,
        // which passes 0x02 and length 12 to change key A and key B together.
        byte[] ucKey3 = {0x11,0x22,0x33,0x44,0x55,0x66,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff};

        test_page2_explain();

        //循环
        while (true) {
            iRet = -1;

            switch (System.in.read()) {
                case '0':
                    test_page2_explain();
                    break;
                case '1':
                    {
                        System.out.print("请输入NFC工作参数 1:工作模式 2:ID格式 3:扇区or页数据格式 4:块号 5:密钥类型 6:密钥A值 7:密钥B值 8:改卡密钥\r\n");
                        // Choices 1 to 8 each have a branch. Any other number matches none of them
                        // and prints nothing.
                        int usWorkMode = test_read_num();

                        if (usWorkMode == 1) {
                            System.out.print("请输入NFC工作模式\r\n");

                            usWorkMode = test_read_num();

                            // The typed value is cast to a byte, so 300 is sent as 44 and 256 as
                            // 0. The same cast is used in every branch below.
                            iRet = Tsexample.ts_scan_set_nfc_work_mode((byte) usWorkMode, (byte) 0);
                            if (-1 == iRet) {
                                System.out.print("ts_scan_set_nfc_work_mode FAIL!!!\r\n");
                            } else {
                                System.out.printf("set work mode:%d succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 2) {
                            System.out.print("ID格式 0原始DEC 1倒置DEC 2字节翻转DEC 3十六进制字符 4字节翻转十六进制字符 \r\n");

                            usWorkMode = test_read_num();
                            iRet = Tsexample.ts_scan_set_nfc_id_format((byte) usWorkMode,(byte) 0);

                            if (-1 == iRet) {
                                System.out.printf("ts_scan_set_nfc_id_format[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set id format[%d]: succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 3) {
                            System.out.print("扇区or页数据格式 0:ASCII 1:HEX \r\n");

                            usWorkMode = test_read_num();

                            iRet = Tsexample.ts_scan_set_nfc_data_format((byte) usWorkMode, (byte) 0);

                            if (-1 == iRet) {
                                System.out.printf("ts_scan_set_nfc_data_format[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set data format[%d]: succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 4) {
                            System.out.print("输入块号 \r\n");

                            usWorkMode = test_read_num();

                            iRet = Tsexample.ts_scan_set_nfc_block_num((byte) usWorkMode, (byte) 0);

                            if (-1 == iRet) {
                                System.out.printf("ts_scan_set_nfc_block_num[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set block num[%d]: succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 5) {
                            System.out.print("密钥类型 0:密钥A 1:密钥B \r\n");

                            usWorkMode = test_read_num();

                            iRet = Tsexample.ts_scan_set_nfc_key_type((byte) usWorkMode, (byte) 0);
                            if (-1 == iRet) {
                                System.out.printf("ts_scan_set_nfc_key_type[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set key type[%d]: succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 6) {
                            System.out.print("密钥A值 1:密钥A 11 22 33 44 55 66  2:密钥A FF FF FF FF FF FF\r\n");
                            usWorkMode = test_read_num();
                            if (usWorkMode == 1) {
                                // Choice 1 sends ucKey1 and choice 2 sends ucKey2, both with
                                // length 6.
                                iRet = Tsexample.ts_scan_set_nfc_key_a(ucKey1, 6, (byte) 0);
                            } else if (usWorkMode == 2) {
                                iRet = Tsexample.ts_scan_set_nfc_key_a(ucKey2, 6, (byte) 0);
                            }

                            // Typing 3 here makes no call, so iRet stays -1 and
                            // "ts_scan_set_nfc_key_a[3]: FAIL!!!" is printed.
                            if (-1 == iRet) {
                                System.out.printf("ts_scan_set_nfc_key_a[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set key type[%d]: succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 7) {
                            System.out.print("密钥B值 1:密钥B 11 22 33 44 55 66 2:密钥B FF FF FF FF FF FF\r\n");

                            usWorkMode = test_read_num();

                            if (usWorkMode == 1) {
                                iRet = Tsexample.ts_scan_set_nfc_key_b(ucKey1, 6, (byte) 0);
                            } else if (usWorkMode == 2) {
                                iRet = Tsexample.ts_scan_set_nfc_key_b(ucKey2, 6, (byte) 0);
                            }
                            // Numbers other than 1 and 2 print a key_b FAIL line in the same way
                            // as key A above.
                            if (-1 == iRet) {
                                System.out.printf("ts_scan_set_nfc_key_b[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set key type[%d]: succ\r\n", usWorkMode);
                            }
                        } else if (usWorkMode == 8) {
                            System.out.print("请输入更改密钥方式 1:修改密钥A为Key1, 2:修改密钥A为Key2, 3:同时修改密钥A为Key1,B为Key2 \r\n");

                            usWorkMode = test_read_num();
                            if (usWorkMode == 1) {
                                // Choices 1 and 2 pass 0x00 with one 6-byte key, while choice 3
                                // passes 0x02 with the 12-byte key.
                                iRet = Tsexample.ts_scan_nfc_change_mf1_key((byte)0x00, ucKey1, 6);
                            } else if (usWorkMode == 2) {
                                iRet = Tsexample.ts_scan_nfc_change_mf1_key((byte)0x00, ucKey2, 6);
                            } else if (usWorkMode == 3) {
                                iRet = Tsexample.ts_scan_nfc_change_mf1_key((byte)0x02, ucKey3, 12);
                            } else {
                                // After this hint iRet is still -1, so typing 4 also prints
                                // "ts_scan_nfc_change_mf1_key[4]: FAIL!!!".
                                System.out.print("请输入更改密钥方式 1~3\r\n");

                            }
                            if (-1 == iRet) {
                                System.out.printf("ts_scan_nfc_change_mf1_key[%d]: FAIL!!!\r\n", usWorkMode);
                            } else {
                                System.out.printf("set change type[%d]: succ\r\n", usWorkMode);
                            }
                        }
                    }
                    break;
                case '2':
                    {
                        System.out.print("请输入读类型\r\n");
                        int usReadType = test_read_num();

                        System.out.printf( "usReadType=%d\r\n", usReadType);

                        byte[]ucBuf = new byte[512];
                        // The read type is cast to a byte, and 512, the full buffer size, is
                        // passed as the limit.
                        iRet = Tsexample.ts_scan_nfc_cmd_read_data((byte)usReadType, ucBuf, 512);

                        if (-1 == iRet) {
                            System.out.print("ts_scan_nfc_cmd_read_data FAIL!!!\r\n");
                        } else{
                            System.out.printf("set read type:%d, iRet:%d\r\n", usReadType, iRet);
                            System.out.print("read data: ");

                            // The return value serves as the byte count, so only the first iRet
                            // bytes of ucBuf are printed.
                            for(int i=0; i<iRet; i++){
                                System.out.printf("0x%02X ", ucBuf[i]);
                            }

                            System.out.printf(" ReadLen: %d\r\n", iRet);
                        }
                    }


                    break;
                case '3':

                    System.out.print("请输入写入块数据组\r\n");
                    // usWriteGroup is declared directly in the switch body without braces, so its
                    // scope runs to the end of the switch.
                    int usWriteGroup = test_read_num();

                    System.out.printf("usWriteGroup=%d\r\n", usWriteGroup);

                    if (usWriteGroup == 1)
                    {
                        // Each group array holds exactly 16 bytes, matching the length passed.
                        iRet = Tsexample.ts_scan_nfc_block_data_write(ucGroup1, 16);
                    }
                    else if(usWriteGroup == 2)
                    {
                        iRet = Tsexample.ts_scan_nfc_block_data_write(ucGroup2, 16);

                    }
                    else if(usWriteGroup == 3)
                    {
                        iRet = Tsexample.ts_scan_nfc_block_data_write(ucGroup3, 16);

                    } else{
                        // With no write made, iRet is still -1, so typing 5 prints this hint and
                        // then the FAIL line.
                        System.out.print("请输入写入块数据组 1~3\r\n");
                    }

                    if(-1 == iRet){
                        System.out.print("ts_scan_nfc_block_data_write FAIL!!!\r\n");
                    }else {
                        // On success, only the group number is echoed, not the block data.
                        System.out.printf("set write group:%d\r\n", usWriteGroup);
                    }

                    break;
                case -1:
                case 'q':
                    return;
            }
        }
    }

}
