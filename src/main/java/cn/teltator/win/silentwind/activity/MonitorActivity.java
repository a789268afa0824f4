/*
 * Connects to the Bluetooth device passed in the starting Intent, exchanges fixed 42-byte frames
 * with it, and shows the decoded battery, wind and solar readings and status flags. ConnectThread
 * opens the RFCOMM socket and starts ConnectedThread, which assembles incoming bytes into gbuffer,
 * checks each frame's header and checksum, and posts message 801 to mHandler after every read. On
 * the main thread mHandler decodes gbuffer through Controller_Data and, once a frame has passed
 * the check, refreshes the views and reopens the receiver. TimerThread ticks the time handler once
 * a second; the handler retries the connection until it succeeds and sends the frame chosen by the
 * static Buletooth_Send_flag, which the connection, incoming replies and the switches change.
 * SysTem_parameter keeps the last parameter frame and becomes the body of type 4 frames.
 */
package cn.teltator.win.silentwind.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.teltator.win.silentwind.MyChatView;
import cn.teltator.win.silentwind.R;
import cn.teltator.win.silentwind.utils.Translucent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 监控界面的Activity
 */
public class MonitorActivity extends Activity {
    private TextView tv_back;
    private ImageView mBTitle_imageBtn;
    private Switch load1,load2;

    /**
     * Set from the display metrics in onCreate before initView, which sizes each chart to 2/7 of
     * screenHeight.
     */
    public static int screenWidth;
    public static int screenHeight;

    private String mStyle;

    private BluetoothDevice mBluetoothDevice;

    InputStream mmInStream;
    BluetoothSocket mmSocket;
    ConnectedThread connectedThread;
    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothDevice[] wel_controller = new BluetoothDevice[42];

    TimerThread mTimerThread = null;
    ConnectThread connectThread = null;


    /**
     * Last parameter frame received (type 7, 8 or 9), copied whole with header and checksum. The
     * switches edit single bytes of it, and a type 4 send uses it as the frame body after
     * rewriting bytes 0 to 7 and the checksum.
     */
    public static byte[] SysTem_parameter = new byte[42];
    int frameCount = 0;
    /**
     * Receiver state shared by the reader thread and mHandler: 0 to 3 count matched header bytes,
     * 4 to 41 is the next index of gbuffer to fill, and 50 marks a frame that passed the checksum
     * and waits for display. While it is 50 the reader drops incoming bytes; mHandler sets it back
     * to 0.
     */
    public int bluetooth_r_flag = 0;
    public int connectCount = 0;
    public int connectCountdown = 0;
    /**
     * Frame being assembled by ConnectedThread; the same array reaches mHandler as msg.obj and is
     * decoded in place by Buf_Produce.
     */
    public byte[] gbuffer = new byte[42];
    /**
     * Outgoing frame, rebuilt by each Buletooth_Send call and written whole, 42 bytes.
     */
    byte[] com_send_buf = new byte[42];
    /**
     * Selects what each timer tick sends: 1 sends a type 1 frame, 2 a type 0 frame, 3 a type 3
     * frame, 4 a type 4 frame built from SysTem_parameter, and 0 sends nothing.
     */
    public static int Buletooth_Send_flag = 0;


    public float  Voltage_Factor = 0;
    public float  current_Factor = 0;

    public static double KVparameter=0;
    public static double KIparameter=0;

    /**
     * Decoded state of the latest frames; read by the display code in mHandler and changed locally
     * by the switch listeners.
     */
    Controller_Data Controller_data = new Controller_Data();


    Buletooth_Send_Data_toController Buletooth_Send = new Buletooth_Send_Data_toController();

    /**
     * 定时Handler，每秒处理一次子线程传来的消息
     */
    public Handler time = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Created in a field initializer, this Handler is bound to the thread that builds the
            // activity, the main thread, so the retries and sends below run there. msg.what is not
            // checked; every message counts as one tick. Any exception ends the tick without
            // effect.
            try {
                if (connectCountdown != 0) connectCountdown--;

                // Connection retry. conn() sets connectCount to 1 and connectCountdown to 5. The
                // decrement runs before the test, so the first retry fires on the 5th tick and
                // later ones every 3rd tick. A thread starts only once, so each retry builds a new
                // ConnectThread. The retries stop once ConnectedThread posts what=1, which clears
                // connectCount.
                if ((connectCount != 0) && (connectCountdown == 0)) {
                    connectCount++;
                    connectThread = new ConnectThread(mBluetoothDevice);
                    connectThread.start();
                    connectCountdown = 3;
                }

                // The flag stays set, so the same frame goes out again on every tick until
                // something changes it: a connection sets 1, a type 7, 8 or 9 reply sets 2, and
                // the switches set 4. Each send is skipped while no ConnectedThread or input
                // stream exists.
                if (Buletooth_Send_flag == 1) {
                    Buletooth_Send.Buletooth_Send((byte) 1, (byte) 0);
                } else if (Buletooth_Send_flag == 2) {
                    Buletooth_Send.Buletooth_Send((byte) 0, (byte) 0);
                } else if (Buletooth_Send_flag == 3) {
                    Buletooth_Send.Buletooth_Send((byte) 3, (byte) 0);
                } else if (Buletooth_Send_flag == 4) {
                    Buletooth_Send.Buletooth_Send((byte) 4, (byte) 0);
                }



            } catch (Exception ex) {


            }

        }
    };


    /**
     * 自定义Handler，在Handler中处理蓝牙线程传来的消息
     */
    public Handler mHandler = new Handler() {

        // Kept as a field so the click listener installed below can reach the switch found in this
        // call.
        Switch ManualBreak ;
        @Override
        public void handleMessage(Message msg) {
            try {

                // The views are looked up on every message from the layout set in onCreate.
                TextView BatteryState = (TextView) findViewById(R.id.BatteryNormal);
                TextView WindState = (TextView) findViewById(R.id.WindNormal);
                TextView SolarState = (TextView) findViewById(R.id.SolarNormal);

                MyChatView ChatViewBattery = (MyChatView) findViewById(R.id.ChatViewBattery);
                MyChatView ChatViewWind = (MyChatView) findViewById(R.id.ChatViewWind);
                MyChatView ChatViewSolar = (MyChatView) findViewById(R.id.ChatViewSolar);

                load1 = (Switch) findViewById(R.id.Load1);
                load2 = (Switch) findViewById(R.id.Load2);

                ManualBreak = (Switch) findViewById(R.id.ManualBreak);


                switch (msg.what) {
                    // Posted by the ConnectedThread constructor once the socket has connected:
                    // stops the retry counter and starts periodic type 1 requests.
                    case 1:
                        connectCount = 0;
                        Buletooth_Send_flag = 1;
                        break;

                    case 801:

                        // Decodes straight from gbuffer, the array that msg.obj holds.
                        Controller_data.Buf_Produce();



                        // Buf_Produce runs on every 801 message, whatever state gbuffer is in;
                        // only this display part waits for state 50, which the reader sets when a
                        // frame passes the header and checksum test. A passed type 7, 8 or 9 frame
                        // also reaches here and redraws from the fields kept from earlier type 6
                        // frames.
                        if (bluetooth_r_flag == 50) {
                            // Counts the frames that reached the display step.
                            frameCount++;

                            // In the three blocks below a later flag wins: Brake over RapidBrake
                            // over Unload. "Normal" shows only when none of them is set.
                            if (Controller_data.Unload_Load) {
                                WindState.setBackgroundColor(Color.RED);
                                WindState.setTextColor(Color.RED);
                                WindState.setText("Unload");
                            }
                            else
                            {
                                WindState.setBackgroundColor(Color.WHITE);
                                WindState.setTextColor(Color.GREEN);
                                WindState.setText("Normal");


                            }

                            if (Controller_data.Overload_Speed) {
                                WindState.setBackgroundColor(Color.RED);
                                WindState.setTextColor(Color.RED);
                                WindState.setText("RapidBrake");
                            }
                            else if (!Controller_data.Unload_Load)
                            {
                                WindState.setBackgroundColor(Color.WHITE);
                                WindState.setTextColor(Color.GREEN);
                                WindState.setText("Normal");

                            }

                            if (Controller_data.Hand_Stop) {
                                ManualBreak.setChecked(true);
                                WindState.setBackgroundColor(Color.RED);
                                WindState.setTextColor(Color.RED);

                                WindState.setText("Brake");

                            }
                            else
                            {
                                ManualBreak.setChecked(false);
                                if (!Controller_data.Overload_Speed && !Controller_data.Unload_Load) {
                                    WindState.setBackgroundColor(Color.WHITE);
                                    WindState.setTextColor(Color.GREEN);
                                    WindState.setText("Normal");
                                }
                            }

                            // As with WindState the later flag wins: UnderVoltage over OverVoltage.
                            if (Controller_data.Battery_H) {
                                BatteryState.setTextColor(Color.RED);
                                BatteryState.setBackgroundColor(Color.RED);

                                BatteryState.setText("OverVoltage");

                            }
                            else
                            {
                                BatteryState.setBackgroundColor(Color.WHITE);
                                BatteryState.setTextColor(Color.GREEN);
                                BatteryState.setText("Normal");
                            }


                            if (Controller_data.Battery_L) {

                                BatteryState.setTextColor(Color.RED);
                                BatteryState.setBackgroundColor(Color.RED);

                                BatteryState.setText("UnderVoltage");
                            }

                            else if (!Controller_data.Battery_H)
                            {
                                BatteryState.setBackgroundColor(Color.WHITE);

                                BatteryState.setTextColor(Color.GREEN);

                                BatteryState.setText("Normal");


                            }


                            // The load switches mirror bits 0x01 and 0x02 of byte 9 of the last
                            // type 6 frame, so a local change made by a click is overwritten by
                            // the next such frame.
                            if (Controller_data.Load1_On) {
                                load1.setChecked(true);
                            } else {
                                load1.setChecked(false);
                            }


                            if (Controller_data.Load2_On) {
                                load2.setChecked(true);
                            } else {
                                load2.setChecked(false);
                            }


                            // The listeners are set again on each displayed frame;
                            // setOnClickListener replaces the previous one, so one listener per
                            // switch is active. A click writes 0x10 (on) or 0x20 (off) into byte
                            // 23 for load 1 or byte 26 for load 2 and sets flag 4, so each
                            // following tick sends SysTem_parameter as a type 4 frame until a
                            // parameter reply resets the flag to 2.
                            load1.setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {

                                            if (load1.isChecked()) {
                                                SysTem_parameter[23]=(byte)0x10;
                                                Controller_data.Load1_On = true;
                                                Buletooth_Send_flag = 4;
                                            } else {
                                                SysTem_parameter[23]=(byte)0x20;
                                                Controller_data.Load1_On = false;

                                                Buletooth_Send_flag = 4;
                                            }
                                        }
                                    }
                            );

                            load2.setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {


                                            if (load2.isChecked()) {
                                                SysTem_parameter[26]=(byte)0x10;
                                                Controller_data.Load2_On = true;

                                                Buletooth_Send_flag = 4;
                                            } else {
                                                SysTem_parameter[26]=(byte)0x20;
                                                Controller_data.Load2_On = false;

                                                Buletooth_Send_flag = 4;
                                            }
                                        }
                                    }
                            );


                            // When all three readings are zero the share computation is skipped,
                            // since its sum would be zero, and the state text turns grey;
                            // strPercent keeps its previous values.
                            if((Controller_data.Battery_V==0)&&(Controller_data.Battery_A==0)&&(Controller_data.Battery_W==0))
                            {
                                // Math.round of a float returns an int, so the cast and the
                                // division by 10 keep one decimal: 20.14 becomes 201.4, rounds to
                                // 201 and prints as 20.1 followed by the unit.
                                ChatViewBattery.str[0] = Float.toString((float) Math.round(Controller_data.Battery_A * 10) / 10) + "A";
                                ChatViewBattery.str[1] = Float.toString((float) Math.round(Controller_data.Battery_V * 10) / 10) + "V";
                                ChatViewBattery.str[2] = Float.toString((float) Math.round(Controller_data.Battery_W * 10) / 10) + "W";
                                BatteryState.setTextColor(Color.GRAY);
                                ChatViewBattery.invalidate();

                            }
                            else {
                                // Each of A, V and W is expressed as its share of their plain sum,
                                // in percent: for A 0.1, V 20.1 and W 2.02 the sum is 22.22 and
                                // the shares are about 0.45, 90.46 and 9.09.
                                ChatViewBattery.strPercent[0] = (Controller_data.Battery_A / (Controller_data.Battery_A+Controller_data.Battery_V +Controller_data.Battery_W))* 100;
                                ChatViewBattery.strPercent[1] = (Controller_data.Battery_V / (Controller_data.Battery_A+Controller_data.Battery_V + Controller_data.Battery_W)) * 100;
                                ChatViewBattery.strPercent[2] = (Controller_data.Battery_W / (Controller_data.Battery_A+Controller_data.Battery_V + Controller_data.Battery_W)) * 100;


                                ChatViewBattery.str[0] = Float.toString((float) Math.round(Controller_data.Battery_A * 10) / 10) + "A";
                                ChatViewBattery.str[1] = Float.toString((float) Math.round(Controller_data.Battery_V * 10) / 10) + "V";
                                ChatViewBattery.str[2] = Float.toString((float) Math.round(Controller_data.Battery_W * 10) / 10) + "W";
                                BatteryState.setTextColor(Color.GREEN);
                                ChatViewBattery.invalidate();

                            }



                            // Same handling as the battery chart, applied to the wind fields and
                            // WindState.
                            if((Controller_data.Wind_V==0)&&(Controller_data.Wind_A==0)&&(Controller_data.Wind_W==0))
                            {
                                ChatViewWind.str[0] = Float.toString((float) Math.round(Controller_data.Wind_A * 10) / 10) + "A";
                                ChatViewWind.str[1] = Float.toString((float) Math.round(Controller_data.Wind_V * 10) / 10) + "V";
                                ChatViewWind.str[2] = Float.toString((float) Math.round(Controller_data.Wind_W * 10) / 10 ) + "W";
                                WindState.setTextColor(Color.GRAY);
                                ChatViewWind.invalidate();
                            }else {
                                ChatViewWind.strPercent[0] = (Controller_data.Wind_A / (Controller_data.Wind_A + Controller_data.Wind_V + Controller_data.Wind_W)) * 100;
                                ChatViewWind.strPercent[1] = (Controller_data.Wind_V / (Controller_data.Wind_A + Controller_data.Wind_V + Controller_data.Wind_W)) * 100;
                                ChatViewWind.strPercent[2] = (Controller_data.Wind_W / (Controller_data.Wind_A + Controller_data.Wind_V + Controller_data.Wind_W)) * 100;

                                ChatViewWind.str[0] = Float.toString((float) Math.round(Controller_data.Wind_A * 10) / 10) + "A";
                                ChatViewWind.str[1] = Float.toString((float) Math.round(Controller_data.Wind_V * 10) / 10) + "V";
                                ChatViewWind.str[2] = Float.toString((float) Math.round(Controller_data.Wind_W * 10) / 10) + "W";
                                ChatViewWind.invalidate();
                                WindState.setTextColor(Color.GREEN);
                            }



                            // Same handling again for the solar fields and SolarState.
                            if((Controller_data.Sun_V==0)&&(Controller_data.Sun_A==0)&&(Controller_data.Sun_W==0))
                            {
                                ChatViewSolar.str[0] = Float.toString((float) Math.round(Controller_data.Sun_A * 10) / 10) + "A";
                                ChatViewSolar.str[1] = Float.toString((float) Math.round(Controller_data.Sun_V * 10) / 10) + "V";
                                ChatViewSolar.str[2] = Float.toString((float) Math.round(Controller_data.Sun_W * 10) / 10) + "W";
                                SolarState.setTextColor(Color.GRAY);
                                ChatViewSolar.invalidate();

                            }
                            else {
                                ChatViewSolar.strPercent[0] = (Controller_data.Sun_A / (Controller_data.Sun_A + Controller_data.Sun_V + Controller_data.Sun_W)) * 100;
                                ChatViewSolar.strPercent[1] = (Controller_data.Sun_V / (Controller_data.Sun_A + Controller_data.Sun_V + Controller_data.Sun_W)) * 100;
                                ChatViewSolar.strPercent[2] = (Controller_data.Sun_W / (Controller_data.Sun_A + Controller_data.Sun_V + Controller_data.Sun_W)) * 100;

                                ChatViewSolar.str[0] = Float.toString((float) Math.round(Controller_data.Sun_A * 10) / 10) + "A";
                                ChatViewSolar.str[1] = Float.toString((float) Math.round(Controller_data.Sun_V * 10) / 10) + "V";
                                ChatViewSolar.str[2] = Float.toString((float) Math.round(Controller_data.Sun_W * 10) / 10) + "W";
                                ChatViewSolar.invalidate();
                                SolarState.setTextColor(Color.GREEN);
                            }




                            // A click changes only bit 0x04 of byte 9, and only while the flag is
                            // 2, that is after a parameter frame has arrived and no type 4 send is
                            // pending. Otherwise only the switch itself changes, and the next
                            // displayed frame resets it from Hand_Stop.
                            ManualBreak.setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (ManualBreak.isChecked()) {
                                                if(Buletooth_Send_flag == 2) {
                                                    SysTem_parameter[9] |= 0x04;
                                                    Controller_data.Hand_Stop = true;
                                                    Buletooth_Send_flag = 4;
                                                }

                                            }
                                            else
                                            {
                                                if(Buletooth_Send_flag == 2) {
                                                    // 0xFB is every bit but 0x04, so this clears that
                                                    // bit and keeps the rest of byte 9.
                                                    SysTem_parameter[9] &= 0xFB;


                                                    Controller_data.Hand_Stop = false;

                                                    Buletooth_Send_flag = 4;
                                                }

                                            }
                                        }
                                    }
                            );



                            // Reopens the receiver: the reader, which has been dropping bytes
                            // while the state was 50, starts looking for the next header.
                            bluetooth_r_flag = 0;


                        }
                        break;


                }
            } catch (Exception ex) {


            }
        }

    };


    /**
     * 蓝牙连接线程
     */
    public class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;

        /**
         * Builds the socket only; the blocking connect happens in run. The socket is stored in the
         * activity's mmSocket, replacing the one from any earlier attempt, so onDestroy can close
         * it. If creation throws, mmSocket becomes null.
         */
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            mmDevice = device;

            // 从一个特定的设备获取一个bluetoothsocket
            try {
                // MY_UUID是串口服务的UUID，客户机和连接的服务器之间是一样的
                tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
            }
            mmSocket = tmp;
        }

        public void run() {
            // No socket could be made; the time handler retries with a new ConnectThread.
            if (mmSocket == null) return;

            try {
                // Blocks until the link is up or the attempt fails; a failure closes this socket
                // and ends the thread without touching connectedThread.
                mmSocket.connect();

            } catch (IOException connectException) {
                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                    ;
                }
                return;
            }

            // 管理蓝牙初始化读/写
            connectedThread = new ConnectedThread(mmSocket);
            connectedThread.start();

        }

    }


    /**
     * 连接建立后读/写数据流的线程
     */
    public class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final OutputStream mmOutStream;

        /**
         * Takes over the connected socket. The input stream goes to the activity's mmInStream,
         * which Buletooth_Send checks before writing; if getting the streams throws, they stay
         * null. Message 1 tells mHandler that the link is up.
         */
        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;

            Message msg = new Message();
            msg.what = 1;

            mHandler.sendMessage(msg);


        }

        /**
         * Reads chunks of up to 128 bytes and feeds each byte to the frame state machine; a frame
         * may span several reads because the state carries over between them. The loop ends when
         * read throws, for example after cancel closes the socket.
         */
        public void run() {
            byte[] buffer = new byte[128];
            int bytes;
            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                    // 帧头为 EB 90 EB 90，共42字节，最后两字节为第4~39字节之和
                    for (int k = 0; k < bytes; k++) {
                        // States 0 to 3 must see EB, 90, EB, 90 in order; any other byte sends the
                        // state back to 0, and that byte is not tested again as the start of a new
                        // header.
                        if (bluetooth_r_flag == 0) {
                            if (buffer[k] == (byte) 0xEB) {
                                gbuffer[0] = (byte) 0xEB;

                                bluetooth_r_flag++;
                            } else bluetooth_r_flag = 0;
                        } else if (bluetooth_r_flag == 1) {
                            if (buffer[k] == (byte) 0x90) {
                                gbuffer[1] = (byte) 0x90;
                                bluetooth_r_flag++;
                            } else bluetooth_r_flag = 0;
                        } else if (bluetooth_r_flag == 2) {
                            if (buffer[k] == (byte) 0xEB) {
                                gbuffer[2] = (byte) 0xEB;

                                bluetooth_r_flag++;
                            } else bluetooth_r_flag = 0;
                        } else if (bluetooth_r_flag == 3) {
                            if (buffer[k] == (byte) 0x90) {
                                gbuffer[3] = (byte) 0x90;
                                bluetooth_r_flag++;
                            } else bluetooth_r_flag = 0;
                        } else {
                            // Stores bytes 4 to 41; once the state reaches 42 the frame is
                            // complete.
                            if (bluetooth_r_flag < 42) {
                                gbuffer[bluetooth_r_flag] = buffer[k];
                                bluetooth_r_flag++;
                            }
                            // Runs once the 42nd byte is stored. The unsigned sum of bytes 4 to 39
                            // is at most 36 × 255 = 9180, so it fits in the two check bytes: a sum
                            // of 0x0123 must arrive as 01 in byte 40 and 23 in byte 41. A match
                            // sets state 50; a mismatch discards the frame.
                            if ((bluetooth_r_flag > 41) && (bluetooth_r_flag != 50)) {
                                int bcc = 0;
                                for (int kk = 4; kk < 40; kk++) {
                                    bcc += gbuffer[kk] & 0x00ff;
                                }
                                if ((gbuffer[40] == (byte) ((bcc & 0xff00) >> 8)) && (gbuffer[41] == (byte) (bcc & 0x00ff))) {
                                    bluetooth_r_flag = 50;

                                } else bluetooth_r_flag = 0;

                            }
                        }

                    }
                    // Posted after every read, complete frame or not; the object passed is gbuffer
                    // itself, not the bytes of this read, and arg1 carries the byte count.
                    mHandler.obtainMessage(801, bytes, -1, gbuffer).sendToTarget();


                } catch (IOException e) {
                    break;
                }
            }
        }

        /**
         * Writes the first 42 bytes of the array, the fixed frame length; a write error is
         * ignored.
         */
        public void write(byte[] bytes) {
            try {
                mmOutStream.write(bytes, 0, 42);
                mmOutStream.flush();
            } catch (IOException e) {
            }
        }

        /**
         * Closing the socket makes the blocked read in run throw, which ends the reader thread.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }

    }


    public class TimerThread extends Thread {

        /**
         * Posts one message to time every 1000 ms. interrupt() from onDestroy wakes the sleep with
         * InterruptedException, which ends the loop and the thread.
         */
        public void run() {


            try {
                while (true) {
                    sleep(1000); // 1000得到1s


                    Message msg = new Message();
                    msg.what = 1; //消息(一个整型值)

                    time.sendMessage(msg);//每隔1秒发送一个msg给time
                }
            } catch (InterruptedException e) {
            }

        }
    }


    public class Buletooth_Send_Data_toController {
        byte type;
        byte addr;

        /**
         * Builds a 42-byte frame in com_send_buf: the EB 90 EB 90 header, addr in byte 4, TYPE in
         * byte 5, 0 in byte 6 and 32 in byte 7, then the checksum computed as on receive, the sum
         * of bytes 4 to 39 with its high byte in 40 and low byte in 41.
         */
        public void Buletooth_Send(byte TYPE, byte addr_number) {
            type = TYPE;
            addr = addr_number;
            int bcc;

            // Types 0, 1 and 3 carry no data, so bytes 8 to 39 are zeroed; the checksum is then
            // addr + TYPE + 32, which for TYPE 1 and addr 0 is 33, sent as 00 21.
            if ((type == 0) ||(type == 1)||(type == 3)) {
                com_send_buf[0] = (byte) 0xEB;
                com_send_buf[1] = (byte) 0x90;
                com_send_buf[2] = (byte) 0xEB;
                com_send_buf[3] = (byte) 0x90;
                com_send_buf[4] = addr;
                com_send_buf[5] = type;
                com_send_buf[6] = 0;
                com_send_buf[7] = (byte) 32;


                for (int i = 8; i < 40; i++) {
                    com_send_buf[i] = 0;
                }


            }




            // Type 4 sends the stored parameter frame: the whole array is copied first and bytes 0
            // to 7 are then overwritten, so bytes 8 to 39 hold what the last parameter reply held
            // plus any switch edits.
            if (type == 4) {
                for (int i = 0; i < 42; i++) {
                    com_send_buf[i] = SysTem_parameter[i];
                }
                com_send_buf[0] = (byte) 0xEB;
                com_send_buf[1] = (byte) 0x90;
                com_send_buf[2] = (byte) 0xEB;
                com_send_buf[3] = (byte) 0x90;
                com_send_buf[4] = addr;
                com_send_buf[5] = type;
                com_send_buf[6] = 0;
                com_send_buf[7] = (byte) 32;

            }


            // Any other TYPE leaves the buffer as the previous call left it; only the checksum
            // bytes are rewritten.
            bcc = 0;
            for (int i = 4; i < 40; i++) {
                bcc += com_send_buf[i] & 0x00ff;
            }
            com_send_buf[40] = (byte) ((bcc & 0xff00) >> 8);
            com_send_buf[41] = (byte) (bcc & 0x00ff);


            // Sends nothing until ConnectedThread has set up its streams; the frame is built
            // either way.
            if ((connectedThread != null) && (mmInStream != null))
                connectedThread.write(com_send_buf);

        }

    }






    /**
     * Holds the readings and status flags decoded from type 6 frames and the scale factors KVdata,
     * KIdata and KPdata set by get_K. The factors start at 0, so every type 6 frame decoded before
     * a type 7 frame yields zero readings.
     */
    public class Controller_Data {
        public boolean Hand_Stop = false, Overload_Speed = false, Unload_Load = false, Battery_L = false,
                Battery_H = false, Load_Overload = false, Load_ShortCircuit = false, Load1_On = false, Load2_On = false;

        public float Battery_V = 0;
        public float Battery_A = 0;

        public float Battery_W = 0;
        public float Wind_V = 0;
        public float Wind_A = 0;
        public float Wind_W = 0;
        public float Wind_Speed = 0;
        public float Sun_V = 0;
        public float Sun_A = 0;
        public float Sun_W = 0;
        public float Load1_A = 0;
        public float Load2_A = 0;
        public float Temperature = 0;
        public float Win_Speed = 0;

        public double KVdata = 0;
        public double KIdata = 0;
        public double KPdata = 0;

      /**
       * Turns byte 8 of a type 7 frame into scale factors: the low nibble picks Vdata and bits 4
       * to 6 pick Idata, then tables keyed on Vdata, or on the Vdata and Idata pair, set KVdata,
       * KIdata, KPdata and the static KVparameter and KIparameter. For 0x21 the nibble 1 gives
       * Vdata 24 and 0x20 gives Idata 1000, so KVdata is 0.1, KVparameter 0.2, KIdata 0.2,
       * KIparameter 0.4 and KPdata 0.02.
       */
      public void   get_K(byte parameterk)
        {
            byte Vbit = 0;
            byte Ibit = 0;

            int Vdata=0;
            int Idata=0;

            // The low nibble selects Vdata for values 0 to 10. Values 11 to 15 leave Vdata at 0,
            // which gives KVdata 1, leaves KVparameter unchanged and makes the fallback KPdata 0.
            Vbit = ( byte)(parameterk&0xf);

            if(Vbit == 0)
            {
                Vdata = 12;
            }
            else if(Vbit == 1)
            {
                Vdata = 24;
            }
            else if(Vbit == 2)
            {
                Vdata = 36;
            }
            else if(Vbit == 3)
            {
                Vdata = 48;
            }
            else if(Vbit == 4)
            {
                Vdata = 96;
            }
            else if(Vbit == 5)
            {
                Vdata = 110;
            }
            else if(Vbit == 6)
            {
                Vdata = 120;
            }
            else if(Vbit == 7)
            {
                Vdata = 220;
            }
            else if(Vbit == 8)
            {
                Vdata = 240;
            }
            else if(Vbit == 9)
            {
                Vdata = 360;

            }
            else if(Vbit == 10)
            {
                Vdata = 480;
            }

            // Bit 7 is masked off, so 0xA1 and 0x21 give the same Idata; all eight values of bits
            // 4 to 6 are listed below, so Idata is never left at 0.
            Ibit = ( byte)(parameterk&0x70);

            if(Ibit == 0x00)
            {
                Idata = 300;
            }
            else if(Ibit == 0x10)
            {
                Idata = 600;
            }
            else if(Ibit == 0x20)
            {
                Idata = 1000;
            }
            else if(Ibit == 0x30)
            {
                Idata = 2000;
            }
            else if(Ibit == 0x40)
            {
                Idata = 3000;
            }
            else if(Ibit == 0x50)
            {
                Idata = 5000;
            }
            else if(Ibit == 0x60)
            {
                Idata = 10000;
            }
            else if(Ibit == 0x70)
            {
                Idata = 20000;
            }


            switch (Vdata)
            {
                case 12: KVdata =0.05 ;                     KVparameter=0.1;                             break;
                case 24: KVdata =0.1 ;                      KVparameter=0.2;                             break;
                case 36: KVdata =0.2 ;                      KVparameter=0.3;                             break;
                case 48: KVdata =0.2 ;                      KVparameter=0.4;                             break;
                case 96: KVdata =0.5 ;                      KVparameter=0.8;                             break;
                case 110: KVdata =0.5 ;                     KVparameter=1.0;                             break;
                case 120: KVdata =0.5 ;                     KVparameter=1.0;                             break;
                case 220: KVdata =1 ;                       KVparameter=2.0;                             break;
                case 240: KVdata =1 ;                       KVparameter=2.0;                             break;
                case 360: KVdata =2 ;                       KVparameter=3.0;                             break;
                case 480: KVdata =2 ;                       KVparameter=4.0;                             break;
                default: KVdata =1 ;                                                                  break;
            }

            // Pairs not listed get KIdata 0.1 and KIparameter 0.2, for example Vdata 24 with Idata
            // 600.
            if((Vdata==24)&&(Idata==1000))
            {
                KIdata = 0.2;                                  KIparameter=0.4;

            }
            else if((Vdata==48)&&(Idata==2000)) {
                KIdata = 0.2;                                  KIparameter=0.4;

            }
            else if((Vdata==240)&&(Idata==10000))
            {
                KIdata = 0.2;                                  KIparameter=0.4;
            }
            else if((Vdata==480)&&(Idata==20000))
            {
                KIdata = 0.2;                                  KIparameter=0.4;
            }
            else if((Vdata==120)&&(Idata==5000))
            {
                KIdata = 0.2;                                  KIparameter=0.4;
            }
            else if((Vdata==48)&&(Idata==3000))
            {
                KIdata = 0.4;                                  KIparameter=0.8;
            }
            else if((Vdata==48)&&(Idata==5000))
            {
                KIdata = 0.4;                                  KIparameter=0.8;
            }

            else if((Vdata==120)&&(Idata==10000))
            {
                KIdata = 0.4;                                  KIparameter=0.8;
            }
            else if((Vdata==240)&&(Idata==20000))
            {
                KIdata = 0.4;                                  KIparameter=0.8;
            }

            else {
                KIdata = 0.1;                                  KIparameter=0.2;
            }




             // Pairs not listed scale with Vdata as 0.01 × Vdata / 24, so Vdata 36 gives 0.015 and
             // Vdata 12 gives 0.005.
             if((Idata==600)&&(Vdata==24))
            {
                KPdata =0.01 ;
            }
            else if((Idata==1000)&&(Vdata==24)) {
                 KPdata =0.02 ;
            }
            else if((Idata==2000)&&(Vdata==48))
            {
                 KPdata =0.04 ;
            }
            else if((Idata==20000)&&(Vdata==480))
            {
                 KPdata =0.04 * 10;
            }
            else if((Idata==10000)&&(Vdata==240))
            {
                 KPdata =0.02 * 10;
            }
            else if((Idata==5000)&&(Vdata==120))
            {
                 KPdata =0.01 * 10;
            }
            else if((Idata==3000)&&(Vdata==48))
            {
                 KPdata =0.04 * 2;
            }
            else if((Idata==5000)&&(Vdata==48))
            {
                 KPdata =0.04 * 2;
            }
            else if((Idata==10000)&&(Vdata==120))
            {
                 KPdata =0.02 * 10;
            }
            else if((Idata==20000)&&(Vdata==240))
            {
                 KPdata =0.04 * 10;
            }

            else
             {
                 KPdata=(0.01)*((double)Vdata/24);
             }

        }

        /**
         * Decodes gbuffer by its type byte 5: type 6 updates the readings and flags, types 7, 8
         * and 9 copy the frame into SysTem_parameter and set the send flag to 2, and type 7 also
         * reloads the scale factors from byte 8. Other types change nothing.
         */
        public void Buf_Produce() {

            int buf;
            buf = gbuffer[5] & (0x00ff);

            if (buf == 6) {


                // Voltages and currents are 9-bit values, a whole byte shifted left by one plus
                // the top bit of the next byte. With byte 12 = 0x64 and byte 13 = 0x80 the raw
                // value is 201, and with KVdata 0.1 Wind_V is 20.1.
                Wind_V =(float)  (((((gbuffer[12] & 0xFF) << 1) + ((gbuffer[13] & 0x80) >> 7))) * KVdata);
                Wind_A = (float)  (((((gbuffer[22] & 0xFF) << 1) + ((gbuffer[23] & 0x80) >> 7))) * KIdata);
                // Powers are 18-bit values: byte 16 shifted left by 10, byte 17 by 2, plus the top
                // two bits of byte 18. Bytes 00, 19 and 40 give 100 + 1 = 101, which with KPdata
                // 0.02 is 2.02.
                Wind_W = (float)   ((((gbuffer[16] & 0xFF) << 10) + ((gbuffer[17] & 0xFF) << 2) + ((gbuffer[18] & 0xFF) >> 6))* KPdata);
                Sun_V = (float)  (((((gbuffer[14] & 0xFF) << 1) + ((gbuffer[15] & 0x80) >> 7))) * KVdata);
                Sun_A = (float)  (((((gbuffer[24] & 0xFF) << 1) + ((gbuffer[25] & 0x80) >> 7))) *KIdata);
                Sun_W = (float)   ((((gbuffer[19] & 0xFF) << 10) + ((gbuffer[20] & 0xFF) << 2) + ((gbuffer[21] & 0xFF) >> 6))* KPdata);
                Battery_V = (float)  (((((gbuffer[10] & 0xFF) << 1) + ((gbuffer[11] & 0x80) >> 7))) *KVdata);
                // Battery power is not read from the frame; it is the sum of wind and solar power.
                Battery_W = Wind_W + Sun_W;
                // Current is power over voltage, cut rather than rounded to one decimal by the int
                // cast: 2.02 / 20.1 × 10 is about 1.005, which becomes 1, so Battery_A is 0.1.
                Battery_A = (float)((int) (Battery_W / Battery_V * 10))/10;

                // Load currents are single unsigned bytes in tenths; byte 27 holds load 1 and byte
                // 26 load 2.
                Load1_A =(float)  ((gbuffer[27] & 0xFF)*0.1);
                Load2_A = (float)  ((gbuffer[26] & 0xFF)*0.1);




                // Byte 8 carries seven status bits, 0x01 to 0x40, each copied to one flag; bits
                // 0x01 and 0x02 of byte 9 give the two load states.
                if ((gbuffer[8] & 0x01) != 0)
                    Battery_H = true;
                else Battery_H = false;

                if ((gbuffer[8] & 0x02) != 0)
                    Battery_L = true;
                else Battery_L = false;

                if ((gbuffer[8] & 0x04) != 0)
                    Load_Overload = true;
                else Load_Overload = false;

                if ((gbuffer[8] & 0x08) != 0)
                    Load_ShortCircuit = true;
                else Load_ShortCircuit = false;

                if ((gbuffer[8] & 0x10) != 0)
                    Unload_Load = true;
                else Unload_Load = false;

                if ((gbuffer[8] & 0x20) != 0)
                    Overload_Speed = true;
                else Overload_Speed = false;

                if ((gbuffer[8] & 0x40) != 0)
                    Hand_Stop = true;
                else Hand_Stop = false;

                if ((gbuffer[9] & 0x01) != 0)
                    Load1_On = true;
                else Load1_On = false;

                if ((gbuffer[9] & 0x02) != 0)
                    Load2_On = true;
                else Load2_On = false;

            }



            else
            if((gbuffer[5] & 0xFF)==7)
            {
                // Moves the timer from type 1 requests, or from a pending type 4 send, to type 0
                // requests.
                Buletooth_Send_flag = 2;
                get_K( gbuffer[8]);

                // The whole frame is kept, header and checksum included, as the base for later
                // type 4 frames.
                for(int i=0;i<42;i++)
                    SysTem_parameter[i]=gbuffer[i];

            }

            else
            if((gbuffer[5] & 0xFF)==8)
            {
                Buletooth_Send_flag = 2;

                for(int i=0;i<42;i++)
                    SysTem_parameter[i]=gbuffer[i];
            }
            else
            if((gbuffer[5] & 0xFF)==9)
            {
                Buletooth_Send_flag = 2;

                for(int i=0;i<42;i++)
                    SysTem_parameter[i]=gbuffer[i];
            }


        }



        /**
         * Returns every reading and status flag to its initial value; the scale factors KVdata,
         * KIdata and KPdata are kept.
         */
        public void Data_Delete()
        {
            Hand_Stop = false;
            Overload_Speed = false;
            Unload_Load = false;
            Battery_L = false;
            Battery_H = false;
            Load_Overload = false;
            Load_ShortCircuit = false;
            Load1_On = false;
            Load2_On = false;
            Battery_V = 0;
            Battery_A = 0;
            Battery_W = 0;
            Wind_V = 0;
            Wind_A = 0;
            Wind_W = 0;
            Wind_Speed = 0;
            Sun_V = 0;
            Sun_A = 0;
            Sun_W = 0;
            Load1_A = 0;
            Load2_A = 0;
            Temperature = 0;
            Win_Speed = 0;

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The metrics must be read before initView, which uses screenHeight to size the charts.
        DisplayMetrics dm = getResources().getDisplayMetrics();



        screenWidth = dm.widthPixels;

        screenHeight = dm.heightPixels;





        // The layout must be set before initView and initListener look up their views.
        setContentView(R.layout.activity_welcome_monitor);

        Translucent.setTranslucent(this);


        initView();

        initListener();

        // 获取Activity传递过来的参数

        mStyle = getIntent().getStringExtra("style");

        // The device to connect to comes from the starting Intent's "BluetoothDevice" extra.
        mBluetoothDevice = getIntent().getParcelableExtra("BluetoothDevice");
        Log.i("mBluetoothDevice",mBluetoothDevice.getName()+mBluetoothDevice.getAddress());

        // The timer drives both the connection retries and the periodic sends to the device.
        mTimerThread=new TimerThread();
        mTimerThread.start();

        conn();





    }

    /**

     * 初始化布局

     */

    private void initView() {

        tv_back = (TextView) findViewById(R.id.back);

        MyChatView ChatViewBattery = (MyChatView) findViewById(R.id.ChatViewBattery);

        LinearLayout.LayoutParams chatViewParaBattery = (LinearLayout.LayoutParams) ChatViewBattery.getLayoutParams();

        // Integer arithmetic: on a 1920-pixel-high screen each chart gets 3840 / 7 = 548 pixels.
        chatViewParaBattery.height = screenHeight*2/7;


        ChatViewBattery.setLayoutParams(chatViewParaBattery);


        MyChatView ChatViewWind = (MyChatView) findViewById(R.id.ChatViewWind);

        LinearLayout.LayoutParams chatViewParaWind = (LinearLayout.LayoutParams) ChatViewWind.getLayoutParams();

        chatViewParaWind.height = screenHeight*2/7;


        ChatViewWind.setLayoutParams(chatViewParaWind);


        MyChatView ChatViewSolar = (MyChatView) findViewById(R.id.ChatViewSolar);

        LinearLayout.LayoutParams chatViewParaSolar = (LinearLayout.LayoutParams) ChatViewSolar.getLayoutParams();

        chatViewParaSolar.height = screenHeight*2/7;


        ChatViewSolar.setLayoutParams(chatViewParaSolar);


        mBTitle_imageBtn = (ImageView) findViewById(R.id.BTitle_imageBtn);



    }

    /**

     * 初始化监听器

     */

    private void initListener() {

        /**返回*/

        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View arg0) {

                // finish leads to onDestroy, which stops the timer and closes the socket.
                finish();

            }

        });



        /**控制器配置*/

        mBTitle_imageBtn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Only "pwm" and "mppt" are passed on; any other style, or none, opens the
                // settings screen without a style extra.
                Intent intent = new Intent(MonitorActivity.this,MonitorSettingsActivity.class);

                // 把数据存入intent，用于传递

                if ("pwm".equals(mStyle)) {

                    intent.putExtra("style","pwm");

                } else if ("mppt".equals(mStyle)){

                    intent.putExtra("style","mppt");

                }

                startActivity(intent);

            }

        });



    }

    public void conn()
    {



        // Connects only when no ConnectedThread exists yet. Setting connectCount to 1 enables the
        // retries in the time handler.
        if((mBluetoothDevice != null)&&(connectedThread==null))
        {

            connectThread = new ConnectThread(mBluetoothDevice);
            connectThread.start();

            connectCount = 1;
            connectCountdown = 5;
        }



    }
    @Override
    protected void onDestroy() {
        // Stops the periodic sends and the timer (with it the connection retries) before the
        // socket is closed. The flag is static, so it would otherwise persist after this activity.
        // A socket still connecting is closed too, which ends its connect().
        Buletooth_Send_flag=0;
        mTimerThread.interrupt();
        if(connectedThread!=null)connectedThread.cancel();
        else if(mmSocket!=null){
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }

        super.onDestroy();
    }


}
