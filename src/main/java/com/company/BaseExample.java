/*
 * Gives HID service listeners a shared hidFailure handler that prints each failure event;
 * subclasses supply the other callbacks.
 */
package com.company;

import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

//HID服务监听基类，TsHidScan实现设备插拔与数据接收
public abstract class BaseExample implements HidServicesListener
{
    @Override
    public void hidFailure(HidServicesEvent event)
    {
        System.out.print("HID failure: " + event + "\r\n");
    }
}
