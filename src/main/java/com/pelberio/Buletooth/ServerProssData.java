/*
 * Turns raw bytes from a connection into device commands, applies them to the locally stored
 * switches, sensors, timers, security areas, scenes, reservations and groups, and acknowledges
 * each one to the sending address. ProcessDataCommand rebuilds frames from 0x7E to 0x7A in a
 * buffer held in publicValues, so a frame may arrive split over several calls. ProcessCommand then
 * removes 0x70 escapes, checks the declared length, the checksum and the tail, and passes the body
 * to ProcessData, which picks a handler by the body's first byte. Most handlers read fields at
 * fixed offsets, update records through the database helpers or model objects, and push state out
 * with Send or SendUDP. Most finish through SendResult, which refreshes both lists through the
 * Handler and sends back a 0xB4 reply. Handlers share publicValues statics such as locgroupcode,
 * mainSwitchStatus and secstatus.
 */
package com.pelberio.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelberio.Device.SensorDevice;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Timer.SecAreaTimer;
import com.pelberio.Timer.SwitchTimer;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SecAreaTimeDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SensorGroupDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.database.TimeDBHelper;
import com.pelberio.group.Reser;
import com.pelberio.group.Scene;
import com.pelberio.group.SecArea;
import com.pelberio.group.SensorGroup;
import com.pelberio.group.SwitchGroup;

import java.util.List;

public class ServerProssData
{

    private Context ctx;
    /**
     * Gets the list-refresh messages posted by updataCtrlListview and updataSecListview, and the
     * MESSAGE_SETSEC message from ProcessAD.
     */
    private final Handler mHandler;
    private TimeDBHelper Timer_db;
    private SwitchDBHelper mySwitchDBHelper;
    private SensorDBHelper mySensorDBHelper;
    private SecAreaDBHelper mySecAreaDBHelper;
    private SecAreaTimeDBHelper mySecAreaTimeDBHelper;
    private ReservationDBHelper myReserDBHelper;
    private SceneDBHelper mySceneDBHelper;
    private SensorGroupDBHelper mySensorGroupDBHelper;
    private SwitchGroupDBHelper mySwitchGroupDBHelper;

    private static int waitingback = 0;

    /**
     * Builds every database helper on the same context, so each one reads from and writes to the
     * storage that the context gives access to.
     */
    public ServerProssData(Handler handler, Context context)
    {
        ctx = context;
        mHandler = handler;
        Timer_db = new TimeDBHelper(ctx);
        mySwitchDBHelper = new SwitchDBHelper(ctx);
        mySensorDBHelper = new SensorDBHelper(ctx, null);
        mySecAreaDBHelper = new SecAreaDBHelper(ctx);
        mySecAreaTimeDBHelper = new SecAreaTimeDBHelper(ctx);
        myReserDBHelper = new ReservationDBHelper(ctx);
        mySceneDBHelper = new SceneDBHelper(ctx);
        mySensorGroupDBHelper = new SensorGroupDBHelper(ctx);
        mySwitchGroupDBHelper = new SwitchGroupDBHelper(ctx);
    }

    /**
     * message is a frame body with its head, length, checksum and tail already removed. Byte 0 is
     * the opcode and the handler reads the rest at offsets of its own. An empty body is dropped
     * with no reply, and an opcode with no case is also ignored without a reply.
     */
    private void ProcessData(byte[] message, String adress)
    {
        if (message.length == 0)
        {
            return;
        }
        Log.v("tag", "resv " + publicValues.byteToUnsigned(message[0]));
        // Java bytes are signed, so each case is cast to byte. Without the cast, 0xA0 would be the
        // int 160, which a byte at -96 can never equal.
        switch (message[0])
        {
            case (byte) 0xA0:
                ProcessA0(message, adress);
                break;
            case (byte) 0xA1:
                ProcessA1(message, adress);
                break;
            case (byte) 0xA2:
                ProcessA2(message, adress);
                break;
            case (byte) 0xA3:
                ProcessA3(message, adress);
                break;
            case (byte) 0xA4:
                ProcessA4(message, adress);
                // The second byte is only logged here, after the handler has run. The length check
                // keeps a one-byte body from going out of bounds.
                if (message.length > 1)
                {
                    Log.v("tag", "resv b4 " + publicValues.byteToUnsigned(message[1]));
                }

                break;
            case (byte) 0xA5:
                ProcessA5(message, adress);
                break;
            case (byte) 0xA6:
                ProcessA6(message, adress);
                break;
            case (byte) 0xA7:
                ProcessA7(message, adress);
                break;
            case (byte) 0xA8:
                ProcessA8(message, adress);
                break;
            case (byte) 0xA9:
                ProcessA9(message, adress);
                break;
            case (byte) 0xAA:
                ProcessAA(message, adress);
                break;
            case (byte) 0xAB:
                ProcessAB(message, adress);
                break;
            case (byte) 0xAC:
                ProcessAC(message, adress);
                break;
            case (byte) 0xAD:
                ProcessAD(message, adress);
                break;
            case (byte) 0xAE:
                ProcessAE(message, adress);
                break;
            case (byte) 0xAF:
                ProcessAF(message, adress);
                break;
            case (byte) 0xC0:
                ProcessC0(message, adress);
                break;
            case (byte) 0xC1:
                ProcessC1(message, adress);
                break;
            case (byte) 0xC2:
                ProcessC2(message, adress);
                break;
            case (byte) 0xC3:
                ProcessC3(message, adress);
                break;
            case (byte) 0xC4:
                ProcessC3(message, adress);
                break;
            case (byte) 0xD0:
                ProcessD0(message, adress);
                break;
            case (byte) 0xD1:
                ProcessD1(message, adress);
                break;
            case (byte) 0xD2:
                ProcessD2(message, adress);
                break;
            case (byte) 0xD3:
                ProcessD3(message, adress);
                break;
        }
    }


    /**
     * Every reply passes through here, so the control and security lists are refreshed before the
     * acknowledgement goes out. The reply body is 0xB4 followed by the opcode being acknowledged.
     * It is framed by processSendMsg and sent with sendOne to the given address, whereas the
     * status pushes in A0, A5 and B8 use sendByte with no address.
     */
    private void SendResult(byte Command, String adress)
    {
        updataCtrlListview();
        updataSecListview();
        byte[] canshu = {(byte) 0xB4, Command};
        publicValues.mServerService.sendOne(publicValues.processSendMsg(canshu), adress);
    }

    /**
     * Needs at least the opcode and one value byte. A shorter body is ignored without any
     * acknowledgement.
     */
    private void ProcessA0(byte[] message, String adress)
    {
        if (message.length < 2)
        {
            return;
        }

        // The value is read as a signed byte rather than through byteToUnsigned, so 0x80 to 0xFF
        // arrive as negative numbers. That same value goes to the database, to mainSwitchStatus,
        // to the connection and into the 0xB0 echo.
        int onoff = message[1];
        mySwitchDBHelper.setAllOn(onoff);
        publicValues.mainSwitchStatus = onoff;
        publicValues.myConnect.AllSwitchOnOFF(onoff);

        // Echoes the new all-switch state as {0xB0, onoff} before the acknowledgement is sent.
        byte[] canshu = {(byte) 0xB0, (byte) onoff};
        publicValues.mServerService.sendByte(publicValues.processSendMsg(canshu));

        // Only a value of exactly 0 disables every scene in the local group. Any other value
        // leaves the scenes as they are.
        if (onoff == 0)
        {
            mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
        }
        SendResult((byte) (0xA0), adress);
    }

    /**
     * Layout is [1] switch number and [2] on/off. A body shorter than 3 bytes, or an unknown
     * switch number, gets no reply.
     */
    private void ProcessA1(byte[] message, String adress)
    {

        if (message.length >= 3)
        {
            int swnumber = publicValues.byteToUnsigned(message[1]);
            int onoff = publicValues.byteToUnsigned(message[2]);

            SwitchDevice myDevice;
            // Switch number 0 is never looked up in the database. A temporary device is built with
            // off code 15, on code 240 and code width 0, and it is never saved.
            if (swnumber != 0)
            {
                myDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, swnumber);
            }
            else
            {
                myDevice = new SwitchDevice();
                myDevice.setOffcode(15);
                myDevice.setOncode(240);
                myDevice.setCodewidth(0);
            }
            if (myDevice == null)
            {
                return;
            }
            // Any nonzero value switches on, unlike ProcessAA, which switches on only for exactly
            // 1.
            if (onoff == 0)
            {
                myDevice.PutOff();
            }
            else
            {
                myDevice.PutOn();
            }
            SendResult((byte) (0xA1), adress);
        }
    }

    // 设置单触头
    private void ProcessA2(byte[] message, String adress)
    {
        // Layout is [1] switch number, [2] status, [3] type and [4] a save/delete flag, with the
        // name filling the rest from offset 5. For example {A2,03,01,02,01,'L','1'} gives switch 3
        // the name "L1", since 7 - 5 = 2 name bytes.
        int length = message.length;
        if (length < 5)
        {
            return;
        }

        // A body of exactly 5 bytes gives an empty name array, so the name becomes the empty
        // string.
        byte[] namebyte = new byte[length - 5];

        int swnumber = publicValues.byteToUnsigned(message[1]);
        SwitchDevice myDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, swnumber);
        if (myDevice == null)
        {
            // A zero flag for a switch that does not exist has nothing to delete, so it is only
            // acknowledged. A nonzero flag creates the switch in the local group.
            if (message[4] == 0)
            {
                SendResult((byte) (0xA2), adress);
                return;
            }
            else
            {
                myDevice = new SwitchDevice();
                myDevice.setID(swnumber);
                myDevice.setGroupnumb(publicValues.locgroupcode);
            }
        }
        if (message[4] != 0)
        {
            myDevice.setStatus(publicValues.byteToUnsigned(message[2]));
            myDevice.setType(publicValues.byteToUnsigned(message[3]));
            for (int i = 0; i < namebyte.length; i++)
            {
                namebyte[i] = message[i + 5];
            }
            // The name is decoded with the platform's default charset.
            String nameString = new String(namebyte);
            myDevice.setName(nameString);
            // Switch 0 is kept out of the database. Its status goes into mainSwitchStatus instead,
            // and it is still switched below.
            if (swnumber != 0)
            {
                myDevice.Save();
            }
            else
            {
                publicValues.mainSwitchStatus = myDevice.getStatus();
            }
            // Switching runs after the save, so the stored record already holds the new status
            // when PutOff or PutOn acts on it.
            if (myDevice.getStatus() == 0)
            {
                myDevice.PutOff();
            }
            else
            {
                myDevice.PutOn();
            }
            SendResult((byte) (0xA2), adress);
        }
        else
        {
            // 删除
            myDevice.Delete();
            SendResult((byte) (0xA2), adress);
        }
    }

    private void ProcessA3(byte[] message, String adress)
    {
        // Needs 15 bytes. Bytes 3 to 6 and byte 8 are never read. Flags are at [7], the timer id
        // at [1], the device at [2], the reservation number at [9], the date at [10..11], the
        // weekday at [12] and the time at [13..14].
        if (message.length >= 15)// 15
        {
            int flags = publicValues.byteToUnsigned(message[7]);
            // Flag bit 0 deletes the timer whose id is in [1]. The existence check means a missing
            // id does nothing, but the deletion is still acknowledged.
            if ((flags & 0x01) > 0)
            {
                // 删除
                int id = publicValues.byteToUnsigned(message[1]);
                if (Timer_db.getValue(id) != null)
                {
                    Timer_db.delete(id);
                }
                SendResult((byte) (0xA3), adress);
            }
            else
            {
                SwitchTimer myTimer = new SwitchTimer();

                // Bit 7 (interval) and bit 1 (on) combine into a status of 0 to 3. For example,
                // flags 0x82 give 3, 0x80 gives 2, 0x02 gives 1 and 0x00 gives 0.
                if ((flags & 0x80) == 0)
                {// 非间隔定时器
                    if ((flags & 0x02) > 0)
                    {
                        myTimer.setStatus(1);// On
                    }
                    else
                    {
                        myTimer.setStatus(0);// OFF
                    }
                }
                else
                {
                    // 间隔定时器
                    if ((flags & 0x02) > 0)
                    {
                        myTimer.setStatus(3);// On 间隔
                    }
                    else
                    {
                        myTimer.setStatus(2);// OFF 间隔
                    }
                }

                if ((flags & 0x04) > 0)
                {// 定时器有效
                    myTimer.setAction(1);
                }
                else
                {
                    myTimer.setAction(0);
                }

                if ((flags & 0x08) > 0)
                {// 定时器延时
                    myTimer.setCountdown(1);
                }
                else
                {
                    myTimer.setCountdown(0);
                }

                myTimer.setID(publicValues.byteToUnsigned(message[1]));
                myTimer.setDeviceid(publicValues.byteToUnsigned(message[2]));
                // The high date byte is reduced by 1 before scaling. With [10]=1 and [11]=5 the
                // date is 5, and a high byte of 0 gives -256 plus the low byte.
                myTimer.setDate((publicValues.byteToUnsigned(message[10]) - 1) * 256
                        + publicValues.byteToUnsigned(message[11]));
                // The reservation number is passed as the raw signed byte, so values above 0x7F
                // become negative.
                myTimer.setReserNumb(message[9]);
                myTimer.setWeekday(publicValues.byteToUnsigned(message[12]));
                // Big-endian 16-bit time. For example, 0x01 and 0x2C give 1*256 + 44 = 300.
                myTimer.setTime(publicValues.byteToUnsigned(message[13]) * 256 + publicValues.byteToUnsigned(message[14]));

                // Saved with the changed flag set to 0, unlike ProcessAF, which sets it to 1. The
                // record is stored first, then sent, then broadcast with SendUDP.
                myTimer.setChanged(0);

                myTimer.Save();

                myTimer.Send();
                myTimer.SendUDP(1);
                updataCtrlListview();
                SendResult((byte) (0xA3), adress);
            }
        }
    }

    private void ProcessA4(byte[] message, String adress)
    {
        // Resends every stored timer, with no filter by group, and then acknowledges. The body
        // past the opcode is ignored.
        List<SwitchTimer> mylist = Timer_db.getAll();
        for (int i = 0; i < mylist.size(); i++)
        {
            mylist.get(i).SendUDP(1);
        }
        SendResult((byte) (0xA4), adress);
    }

    private void setSensorGroup()
    {

    }

    /**
     * A full state push in a fixed order. It starts with the group code, then switch groups and
     * sensor groups, class-1 switches, found timers, class-1 sensors, security areas, area timers,
     * scenes and reservations. The security state comes next, then all timers again, and the
     * acknowledgement comes last.
     */
    private void ProcessA5(byte[] message, String adress)
    {
        // 1
        int grpnmb = publicValues.locgroupcode;
        // Sends locgroupcode as four big-endian bytes after 0xD4. For example, 0x01020304 goes out
        // as D4 01 02 03 04.
        byte[] canshu2 = {(byte) 0xD4, (byte) (grpnmb >> 24), (byte) (grpnmb >> 16), (byte) (grpnmb >> 8),
                (byte) (grpnmb)};
        publicValues.mServerService.sendByte(publicValues.processSendMsg(canshu2));

        // 2
        List<SwitchGroup> switchGroups = mySwitchGroupDBHelper.getAll(publicValues.locgroupcode);
        for (int i = 0; i < switchGroups.size(); i++)
        {
            switchGroups.get(i).SendUDP(1);
        }
        List<SensorGroup> sensorGroups = mySensorGroupDBHelper.getAll(publicValues.locgroupcode);
        for (int i = 0; i < sensorGroups.size(); i++)
        {
            sensorGroups.get(i).SendUDP(1);
        }

        // 3
        List<SwitchDevice> switches = mySwitchDBHelper.getAllClass(publicValues.locgroupcode, 1);
        // Only switches returned by getAllClass for the local group with class argument 1 are
        // pushed here.
        for (int i = 0; i < switches.size(); i++)
        {
            switches.get(i).SendUDP(1);
        }
        // 4
        List<SwitchTimer> foundTimers = Timer_db.getAllFound(1);
        // Timers returned by getAllFound(1) are pushed here. Every timer is pushed again after the
        // security state, so some timers may be sent twice.
        for (int i = 0; i < foundTimers.size(); i++)
        {
            foundTimers.get(i).SendUDP(1);
        }

        // 5
        List<SensorDevice> sensors = mySensorDBHelper.getAllClass(publicValues.locgroupcode, 1);
        for (int i = 0; i < sensors.size(); i++)
        {
            sensors.get(i).SendUDP(1);
        }

        // 6
        List<SecArea> secAreas = mySecAreaDBHelper.getAll(publicValues.locgroupcode);
        for (int i = 0; i < secAreas.size(); i++)
        {
            secAreas.get(i).SendUDP(1);
        }

        // 7
        List<SecAreaTimer> secAreaTimers = mySecAreaTimeDBHelper.getAll();
        for (int i = 0; i < secAreaTimers.size(); i++)
        {
            secAreaTimers.get(i).SendUDP(1);
        }

        // 8
        List<Scene> scenes = mySceneDBHelper.getAll(publicValues.locgroupcode);
        for (int i = 0; i < scenes.size(); i++)
        {
            scenes.get(i).SendUDP(1);
        }
        // 9
        List<Reser> resers = myReserDBHelper.getAll(publicValues.locgroupcode);
        for (int i = 0; i < resers.size(); i++)
        {
            resers.get(i).SendUDP(1);
        }

        // 10
        if (publicValues.secstatus == 0)
        {
            // A secstatus of 0 is reported as 1, and any other value is reported as 2.
            byte[] canshu = {(byte) 0xB8, 1};
            publicValues.mServerService.sendByte(publicValues.processSendMsg(canshu));
        }
        else
        {
            byte[] canshu = {(byte) 0xB8, 2};
            publicValues.mServerService.sendByte(publicValues.processSendMsg(canshu));

        }
        List<SwitchTimer> timers = Timer_db.getAll();
        for (int i = 0; i < timers.size(); i++)
        {
            timers.get(i).SendUDP(1);
        }
        SendResult((byte) (0xA5), adress);
    }

    private void ProcessA6(byte[] message, String adress)
    {
        // Layout matches ProcessA2, except that [5] carries the sensor level and the name starts
        // at offset 6, so a body needs at least 6 bytes.
        int length = message.length;
        if (length < 6)
        {
            return;
        }

        byte[] namebyte = new byte[length - 6];

        int id = publicValues.byteToUnsigned(message[1]);
        SensorDevice myDevice = mySensorDBHelper.getValue(publicValues.locgroupcode, id);
        if (myDevice == null)
        {
            // A zero flag never deletes a sensor. For both a missing sensor and an existing one,
            // it only sends the acknowledgement.
            if (message[4] == 0)
            {
                SendResult((byte) (0xA6), adress);
                return;
            }
            else
            {
                myDevice = new SensorDevice();
                myDevice.setID(id);
            }
        }
        if (message[4] != 0)
        {
            // The group code is set only on the save path, which means an existing sensor is moved
            // into the local group whenever it is updated.
            myDevice.setGroupnumb(publicValues.locgroupcode);
            myDevice.setStatus(publicValues.byteToUnsigned(message[2]));
            myDevice.setType(publicValues.byteToUnsigned(message[3]));
            myDevice.setLevel(publicValues.byteToUnsigned(message[5]));
            for (int i = 0; i < namebyte.length; i++)
            {
                namebyte[i] = message[i + 6];
            }
            String nameString = new String(namebyte);
            myDevice.setName(nameString);
            // The record is saved before switching, the same order as for switches. Sensor id 0
            // gets no special case here.
            myDevice.Save();
            if (myDevice.getStatus() == 0)
            {
                myDevice.PutOff();
            }
            else
            {
                myDevice.PutOn();
            }
            SendResult((byte) (0xA6), adress);
        }
        else
        {
            SendResult((byte) (0xA6), adress);
        }
    }

    private void ProcessA7(byte[] message, String adress)
    {
        // Uses the overload with no arguments, so switches from every group are broadcast, not
        // just those in locgroupcode.
        List<SwitchDevice> mylist = mySwitchDBHelper.getAllClass();
        for (int i = 0; i < mylist.size(); i++)
        {
            mylist.get(i).SendUDP(1);
        }
        SendResult((byte) (0xA7), adress);
    }

    private void ProcessA8(byte[] message, String adress)
    {
        // Does nothing but acknowledge, so the sender still gets a 0xB4 reply and both lists are
        // refreshed.
        SendResult((byte) (0xA8), adress);
    }

    private void ProcessA9(byte[] message, String adress)
    {
        // Acknowledge-only, like ProcessA8.
        SendResult((byte) (0xA9), adress);
    }

    private void ProcessAA(byte[] message, String adress)
    {
        // Layout is [1] sensor id and [2] state. A short body or an unknown id in the local group
        // gets no reply.
        if (message.length < 3)
        {
            return;
        }

        int id = publicValues.byteToUnsigned(message[1]);
        int onoff = publicValues.byteToUnsigned(message[2]);

        SensorDevice myDevice = mySensorDBHelper.getValue(publicValues.locgroupcode, id);
        if (myDevice == null)
        {
            return;
        }
        // Only a value of exactly 1 switches on. Every other value, including 2, switches off.
        if (onoff == 1)
        {
            myDevice.PutOn();
        }
        else
        {
            myDevice.PutOff();
        }
        SendResult((byte) (0xAA), adress);
    }

    private void ProcessAB(byte[] message, String adress)
    {
        int length = message.length;

        // Acknowledge-only. The body length is read but never used.
        SendResult((byte) (0xAB), adress);
    }

    private void ProcessAC(byte[] message, String adress)
    {
        // Needs at least 3 bytes even though none past the opcode are read. A shorter body gets no
        // reply and no broadcast.
        if (message.length >= 3)
        {
            List<SensorDevice> mylist = mySensorDBHelper.getAllClass();
            for (int i = 0; i < mylist.size(); i++)
            {
                mylist.get(i).SendUDP(1);
            }
            SendResult((byte) 0xAC, adress);

        }
    }

    private void ProcessAD(byte[] message, String adress)
    {
        if (message.length < 2)
        {
            return;
        }
        int status = publicValues.byteToUnsigned(message[1]);
        // Only 0 and 1 are stored in secstatus, which ProcessA5 reports. Every value, including 2
        // and higher, is still sent to the Handler and to setSecEnable.
        if (status < 2)
        {
            publicValues.secstatus = status;
        }
        mHandler.obtainMessage(publicValues.MESSAGE_SETSEC, status, 0).sendToTarget();
        publicValues.myConnect.setSecEnable(status);

        SendResult((byte) (0xAD), adress);

    }

    private void ProcessAE(byte[] message, String adress)
    {

        // Acknowledge-only.
        SendResult((byte) 0xAE, adress);
    }

    private void ProcessAF(byte[] message, String adress)
    {
        // Layout is [1] timer id, [2] security area number, [3] flags, [4..5] date, [6] weekday
        // and [7..8] time, so 9 bytes are needed. A shorter body gets no reply.
        if (message.length >= 9)
        {
            int flags = publicValues.byteToUnsigned(message[3]);
            int id = publicValues.byteToUnsigned(message[1]);
            // Flag bit 0 deletes the area timer. Here bit 1 chooses between status 1 and 0; no
            // interval variant exists as it does for switch timers.
            if ((flags & 0x01) > 0)
            {
                // 删除
                if (mySecAreaTimeDBHelper.getValue(id) != null)
                {
                    mySecAreaTimeDBHelper.delete(id);
                }
                SendResult((byte) (0xAF), adress);
            }
            else
            {
                // An existing timer is updated in place instead of being replaced, but every field
                // below is set again, so nothing from the old record survives except what these
                // setters leave alone.
                SecAreaTimer mySecAreaTimer = mySecAreaTimeDBHelper.getValue(id);

                if (mySecAreaTimer == null)
                {
                    mySecAreaTimer = new SecAreaTimer();
                }

                if ((flags & 0x02) > 0)
                {
                    // 布防
                    mySecAreaTimer.setStatus(1);
                }
                else
                {
                    // 撤防
                    mySecAreaTimer.setStatus(0);
                }

                if ((flags & 0x04) > 0)
                {// 定时器有效
                    mySecAreaTimer.setAction(1);
                }
                else
                {
                    mySecAreaTimer.setAction(0);
                }

                if ((flags & 0x08) > 0)
                {// 定时器延时
                    mySecAreaTimer.setCountdown(1);
                }
                else
                {
                    mySecAreaTimer.setCountdown(0);
                }

                mySecAreaTimer.setID(id);
                mySecAreaTimer.setSecAreaNumb(publicValues.byteToUnsigned(message[2]));
                // The same date encoding as ProcessA3: ([4] - 1) * 256 + [5].
                mySecAreaTimer.setDate((publicValues.byteToUnsigned(message[4]) - 1) * 256
                        + publicValues.byteToUnsigned(message[5]));
                mySecAreaTimer.setWeekday(publicValues.byteToUnsigned(message[6]));
                mySecAreaTimer.setTime(
                        publicValues.byteToUnsigned(message[7]) * 256 + publicValues.byteToUnsigned(message[8]));
                // Marked as changed and then saved and sent. Unlike switch timers, there is no
                // SendUDP broadcast here.
                mySecAreaTimer.setChanged(1);
                mySecAreaTimer.Save();
                mySecAreaTimer.Send();
                SendResult((byte) (0xAF), adress);
            }
        }
    }

    private void ProcessC0(byte[] message, String adress)
    {
        // Resends every stored area timer, with no filter by group.
        List<SecAreaTimer> mylist = mySecAreaTimeDBHelper.getAll();
        for (int i = 0; i < mylist.size(); i++)
        {
            mylist.get(i).SendUDP(1);
        }
        SendResult((byte) (0xC0), adress);
    }

    private void ProcessC1(byte[] message, String adress)
    {
        // Acknowledge-only.
        SendResult((byte) (0xC1), adress);
    }

    private void ProcessC2(byte[] message, String adress)
    {
        int length = message.length;
        if (length < 6)
        {
            return;
        }

        // [5] holds the number of device bytes that follow from offset 6, and the name fills
        // whatever comes after them. For example, a 12-byte body with a count of 3 has devices at
        // 6..8 and a 3-byte name at 9..11.
        int deviceCount = publicValues.byteToUnsigned(message[5]);
        // Rejects a body too short to hold the devices it declares, which keeps both the device
        // loop and the name array length from going negative.
        if (length < 6 + deviceCount)
        {
            return;
        }
        byte[] namebyte = new byte[length - 6 - deviceCount];

        int id = publicValues.byteToUnsigned(message[1]);
        SecArea mySecArea = mySecAreaDBHelper.getValue(publicValues.locgroupcode, id);
        if (mySecArea == null)
        {
            if (message[4] == 0)
            {
                SendResult((byte) (0xC2), adress);
                return;
            }
            else
            {
                mySecArea = new SecArea();
                mySecArea.setID(id);
                mySecArea.setGroupnumb(publicValues.locgroupcode);
            }
        }
        if (message[4] != 0)
        {
            mySecArea.setStatus(publicValues.byteToUnsigned(message[2]));
            mySecArea.setType(publicValues.byteToUnsigned(message[3]));

            String deviceString = "";
            int i;
            if (deviceCount > 0)
            {
                // Device numbers are joined as unsigned decimals separated by commas. Bytes 4, 7
                // and 12 become "4,7,12", and a count of 0 leaves the string empty.
                deviceString = "" + publicValues.byteToUnsigned(message[6]);
                for (i = 1; i < deviceCount; i++)
                {
                    deviceString += "," + publicValues.byteToUnsigned(message[i + 6]);
                }
            }
            mySecArea.setDeviceid(deviceString);
            for (i = 0; i < namebyte.length; i++)
            {
                // The name begins right after the last device byte, at offset 6 + deviceCount.
                namebyte[i] = message[deviceCount + 6 + i];
            }
            String nameString = new String(namebyte);
            mySecArea.setName(nameString);

            // This handler only sets the fields and then switches on or off. It makes no Save call
            // of its own, unlike the group handlers.
            if (mySecArea.getStatus() == 0)
            {
                mySecArea.PutOff();
            }
            else
            {
                mySecArea.PutOn();
            }

            SendResult((byte) (0xC2), adress);
        }
        else
        {
            SendResult((byte) (0xC2), adress);
        }
    }

    private void ProcessC3(byte[] message, String adress)
    {
        // Broadcasts the security areas of the local group. Opcode 0xC4 is also routed here by
        // ProcessData.
        List<SecArea> mylist = mySecAreaDBHelper.getAll(publicValues.locgroupcode);
        for (int i = 0; i < mylist.size(); i++)
        {
            mylist.get(i).SendUDP(1);
        }
        SendResult((byte) (0xC3), adress);
    }

    private void ProcessC4(byte[] message, String adress)
    {

    }

    private void ProcessD0(byte[] message, String adress)
    {
        int length = message.length;
        if (length < 5)
        {
            return;
        }

        // Layout is [1] reservation id, [2] status, [3] type and [4] a save/delete flag, with the
        // name from offset 5.
        byte[] namebyte = new byte[length - 5];

        int id = publicValues.byteToUnsigned(message[1]);
        Reser myReser = myReserDBHelper.getValue(publicValues.locgroupcode, id);
        if (myReser == null)
        {
            if (message[4] == 0)
            {
                SendResult((byte) (0xD0), adress);
                return;
            }
            else
            {
                myReser = new Reser();
                myReser.setID(id);
            }
        }
        // A zero flag only acknowledges, whether the reservation exists or not. Nothing is
        // deleted.
        if (message[4] != 0)
        {
            myReser.setGroupnumb(publicValues.locgroupcode);
            myReser.setStatus(publicValues.byteToUnsigned(message[2]));
            myReser.setType(publicValues.byteToUnsigned(message[3]));

            for (int i = 0; i < namebyte.length; i++)
            {
                namebyte[i] = message[i + 5];
            }
            String nameString = new String(namebyte);
            myReser.setName(nameString);
            // Switches on only when the status byte is exactly 1. This reads the raw byte again
            // instead of the stored status, but both values are the same.
            if (publicValues.byteToUnsigned(message[2]) == 1)
            {
                myReser.PutOn();
            }
            else
            {
                myReser.PutOff();
            }
            SendResult((byte) (0xD0), adress);
        }
        else
        {
            SendResult((byte) (0xD0), adress);
        }
    }

    private void ProcessD1(byte[] message, String adress)
    {
        int length = message.length;

        if (length < 6)
        {
            return;
        }
        // Layout is [5] on-count, the on devices from 6, the off-count at 6 + on-count, the off
        // devices after it, and then the name. With an on-count of 2 and an off-count of 1, the on
        // ids are at 6..7, [8]=1, the off id is at 9 and the name starts at 10.
        int deviceCountOn = publicValues.byteToUnsigned(message[5]);
        // This check guarantees that the off-count byte at index deviceCountOn + 6 exists before
        // it is read.
        if (length < deviceCountOn + 7)
        {
            return;
        }
        // The off-count position moves with the on-count, so it can only be read after the first
        // count is known.
        int deviceCountOff = publicValues.byteToUnsigned(message[deviceCountOn + 6]);
        if (length < 7 + deviceCountOn + deviceCountOff)
        {
            return;
        }

        // Whatever is left after 7 header and count bytes and both device lists is the scene name.
        // The checks above keep this value at zero or more.
        byte[] namebyte = new byte[length - 7 - deviceCountOn - deviceCountOff];

        int id = publicValues.byteToUnsigned(message[1]);
        Scene myScene = mySceneDBHelper.getValue(publicValues.locgroupcode, id);
        if (myScene == null)
        {
            if (message[4] == 0)
            {
                SendResult((byte) (0xD1), adress);
                return;
            }
            else
            {
                myScene = new Scene();
                myScene.setID(id);
            }
        }
        if (message[4] != 0)
        {
            int isset = publicValues.byteToUnsigned(message[2]);

            myScene.setGroupnumb(publicValues.locgroupcode);
            myScene.setStatus(isset);
            myScene.setType(publicValues.byteToUnsigned(message[3]));

            String deviceString = "";
            int i;
            if (deviceCountOn > 0)
            {
                // On devices are joined as comma-separated unsigned decimals. A count of 0 gives
                // an empty string.
                deviceString = "" + publicValues.byteToUnsigned(message[6]);
                for (i = 1; i < deviceCountOn; i++)
                {
                    deviceString += "," + publicValues.byteToUnsigned(message[i + 6]);
                }
            }
            myScene.setDeviceOnID(deviceString);

            deviceString = "";
            if (deviceCountOff > 0)
            {
                // Off devices start one byte after the off-count, at deviceCountOn + 7.
                deviceString = "" + publicValues.byteToUnsigned(message[deviceCountOn + 7]);
                for (i = 1; i < deviceCountOff; i++)
                {
                    deviceString += "," + publicValues.byteToUnsigned(message[deviceCountOn + 7 + i]);
                }
            }
            myScene.setDeviceOffID(deviceString);

            for (i = 0; i < namebyte.length; i++)
            {
                // The name starts right after the last off device. For the example above that is 2
                // + 1 + 7 = 10.
                namebyte[i] = message[deviceCountOff + 7 + deviceCountOn + i];
            }
            String nameString = new String(namebyte);
            myScene.setName(nameString);
            // Setting a scene first disables every scene in the local group, so at most this one
            // is enabled when PutOn runs. Any other status is only saved.
            if (isset == 1)
            {
                mySceneDBHelper.setAllEnable(publicValues.locgroupcode, 0);
                myScene.PutOn();
            }
            else
            {
                myScene.Save();
            }
            SendResult((byte) (0xD1), adress);
        }
        else
        {
            SendResult((byte) (0xD1), adress);
        }
    }

    private void ProcessD2(byte[] message, String adress)
    {
        int length = message.length;
        if (length < 6)
        {
            return;
        }

        // Same layout as ProcessC2: [5] is the device count, the device bytes follow from 6 and
        // the name comes after them.
        int deviceCount = publicValues.byteToUnsigned(message[5]);
        if (length < 6 + deviceCount)
        {
            return;
        }
        byte[] namebyte = new byte[length - 6 - deviceCount];

        int id = publicValues.byteToUnsigned(message[1]);
        SwitchGroup mySwitchGroup = mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, id);
        if (mySwitchGroup == null)
        {
            if (message[4] == 0)
            {
                SendResult((byte) (0xD2), adress);
                return;
            }
            else
            {
                mySwitchGroup = new SwitchGroup();
                mySwitchGroup.setID(id);
            }
        }
        // A zero flag only acknowledges, for both a missing group and an existing one.
        if (message[4] != 0)
        {
            mySwitchGroup.setGroupnumb(publicValues.locgroupcode);
            mySwitchGroup.setStatus(publicValues.byteToUnsigned(message[2]));
            mySwitchGroup.setType(publicValues.byteToUnsigned(message[3]));

            String deviceString = "";
            int i;
            if (deviceCount > 0)
            {
                deviceString = "" + publicValues.byteToUnsigned(message[6]);
                for (i = 1; i < deviceCount; i++)
                {
                    deviceString += "," + publicValues.byteToUnsigned(message[i + 6]);
                }
            }
            mySwitchGroup.setDeviceID(deviceString);

            for (i = 0; i < namebyte.length; i++)
            {
                namebyte[i] = message[deviceCount + 6 + i];
            }
            String nameString = new String(namebyte);
            mySwitchGroup.setName(nameString);

            // Saved before the broadcast, so the stored record matches what SendUDP sends.
            mySwitchGroup.Save();

            mySwitchGroup.SendUDP(1);

            SendResult((byte) (0xD2), adress);
        }
        else
        {
            SendResult((byte) (0xD2), adress);
        }
    }

    private void ProcessD3(byte[] message, String adress)
    {
        int length = message.length;
        if (length < 6)
        {
            return;
        }

        // Same layout and length checks as ProcessD2.
        int deviceCount = publicValues.byteToUnsigned(message[5]);
        if (length < 6 + deviceCount)
        {
            return;
        }
        byte[] namebyte = new byte[length - 6 - deviceCount];

        int id = publicValues.byteToUnsigned(message[1]);
        SensorGroup mySensorGroup = mySensorGroupDBHelper.getValue(publicValues.locgroupcode, id);
        if (mySensorGroup == null)
        {
            if (message[4] == 0)
            {
                SendResult((byte) (0xD3), adress);
                return;
            }
            else
            {
                mySensorGroup = new SensorGroup();
                mySensorGroup.setID(id);
            }
        }
        if (message[4] != 0)
        {
            mySensorGroup.setGroupnumb(publicValues.locgroupcode);
            mySensorGroup.setStatus(publicValues.byteToUnsigned(message[2]));
            mySensorGroup.setType(publicValues.byteToUnsigned(message[3]));

            String deviceString = "";
            int i;
            if (deviceCount > 0)
            {
                deviceString = "" + publicValues.byteToUnsigned(message[6]);
                for (i = 1; i < deviceCount; i++)
                {
                    deviceString += "," + publicValues.byteToUnsigned(message[i + 6]);
                }
            }
            mySensorGroup.setDeviceID(deviceString);

            for (i = 0; i < namebyte.length; i++)
            {
                namebyte[i] = message[deviceCount + 6 + i];
            }
            String nameString = new String(namebyte);
            mySensorGroup.setName(nameString);

            // Sensor groups are saved but, unlike switch groups, they are not broadcast when they
            // change.
            mySensorGroup.Save();

            SendResult((byte) (0xD3), adress);
        }
        else
        {
            SendResult((byte) (0xD3), adress);
        }
    }

    /**
     * pData holds one reassembled frame from 0x7E to 0x7A, still escaped, and count is its number
     * of valid bytes. A frame that fails any check is dropped without a reply.
     */
    private void ProcessCommand(byte[] pData, int count, final String adress)
    {
        byte[] pCommand = new byte[count];

        // 约定协议: 0x70 escapes the following byte, which is added to it
        int j = 0;
        // Unescapes by adding the byte after each 0x70 to 0x70. For example, 0x70 0x0E becomes
        // 0x7E, which keeps the head and tail values out of the raw stream. A 0x70 in the last
        // position is copied as it stands.
        for (int i = 0; i < count; i++)
        {
            if (pData[i] == 0x70 && i + 1 < count)
            {
                pCommand[j] = (byte) (pData[i] + pData[i + 1]);
                i++;
            }
            else
            {
                pCommand[j] = pData[i];
            }

            j++;
        }
        // The unescaped array keeps the original count as its length, so any slots left after j
        // stay zero. The tail is found from the declared length, not from the end of the array.
        pData = pCommand;

        // Frame: 0x7E, 2-byte length, body, 2-byte checksum, 0x7A
        if (pData.length > 2 && pData[0] == 0x7E)
        {
            // The length is a big-endian 16-bit count of body bytes, stored after the 0x7E head.
            int length_head_body = publicValues.byteToUnsigned(pData[1]) * 256
                    + publicValues.byteToUnsigned(pData[2]);
            // The six fixed bytes are the head, two length bytes, two checksum bytes and the tail.
            // A 2-byte body therefore needs at least 8 bytes, and any frame that claims more is
            // dropped.
            if (length_head_body > (pData.length - 6))
            {
                return;
            }
            int sum = 0;
            // The checksum is big-endian and sits right after the body. It must equal the plain
            // sum of the unsigned body bytes. The frame buffer holds 256 bytes, so the body is at
            // most 250 bytes and the sum is at most 250 * 255 = 63750, which fits in 16 bits.
            int checksum = publicValues.byteToUnsigned(pData[length_head_body + 3]) * 256
                    + publicValues.byteToUnsigned(pData[length_head_body + 4]);

            byte[] command = new byte[length_head_body];

            for (int i = 0; i < length_head_body; i++)
            {
                sum += publicValues.byteToUnsigned(pData[i + 3]);
                command[i] = pData[i + 3];
            }

            // The body is dispatched only if the checksum matches and the byte after the checksum
            // is the 0x7A tail.
            if ((sum == checksum) && (pData[length_head_body + 5] == 0x7A))
                ProcessData(command, adress);

            return;
        }

    }

    /**
     * Can be called with any chunk of the incoming stream. Frame state lives in
     * publicValues.port_data_conmand and port_data_conmand_length, so a frame split across calls
     * is rebuilt as long as calls happen in arrival order. count is limited to the array length.
     */
    public void ProcessDataCommand(byte[] pData, int count, final String Adress)
    {
        byte[] Command = pData;
        int realcout = Math.min(count, Command.length);
        for (int i = 0; i < realcout; i++)
        {
            // Every 0x7E starts a fresh 256-byte buffer. Any half-built frame is thrown away, so a
            // head byte inside a body must arrive escaped.
            if (Command[i] == 0x7E) // 命令头
            {
                publicValues.port_data_conmand = null;
                publicValues.port_data_conmand = new byte[256];
                publicValues.port_data_conmand[0] = Command[i];
                publicValues.port_data_conmand_length = 1;
            }
            else if (publicValues.port_data_conmand == null
                    || publicValues.port_data_conmand_length >= publicValues.port_data_conmand.length)
            {
                // no frame in progress or frame too long: drop bytes until the next head
                publicValues.port_data_conmand = null;
                publicValues.port_data_conmand_length = 0;
            }
            else if (Command[i] == 0x7A)// 命令尾
            {
                // The tail is stored, and the whole buffer up to this point is handed to
                // ProcessCommand for unescaping and validation.
                publicValues.port_data_conmand[publicValues.port_data_conmand_length] = 0x7A;
                publicValues.port_data_conmand_length++;
                ProcessCommand(publicValues.port_data_conmand, publicValues.port_data_conmand_length, Adress);
                // Only the length is reset here; the buffer stays. Bytes between a tail and the
                // next head are collected again from index 0, and ProcessCommand ignores them
                // because their first byte is not 0x7E.
                publicValues.port_data_conmand_length = 0;
            }
            else
            {
                publicValues.port_data_conmand[publicValues.port_data_conmand_length] = Command[i];
                publicValues.port_data_conmand_length++;
            }
        }
    }


    /**
     * Posts CTRL_UPDATA_LIST with arg1 0 and arg2 -1. The Handler receives it on its own thread
     * rather than the caller's.
     */
    private void updataCtrlListview()
    {
        Log.v("main", "BA 2");
        mHandler.obtainMessage(publicValues.CTRL_UPDATA_LIST, 0, -1).sendToTarget();
    }

    /**
     * Posts SEC_UPDATA_LIST with arg1 0 and arg2 -1, the same way as the control-list refresh.
     */
    private void updataSecListview()
    {
        mHandler.obtainMessage(publicValues.SEC_UPDATA_LIST, 0, -1).sendToTarget();
    }


}
