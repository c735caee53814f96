/*
 * A non-blocking NIO TCP client that connects on a background thread and loops on a selector. It
 * reports events to NettyListener: onLine once a pending connect finishes, reciveData for each
 * chunk read, serviceClose at end of stream, and offLine on IO errors. channel and selector are
 * static, so all instances share them and the latest initClient replaces them. Call setListener
 * before initClient to receive the connect callbacks; sendData and read assume initClient has
 * already created the channel.
 */
package com.beltenor.aicam.utils;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class TcpClient {
    private static Object lock = new Object();
    private static SocketChannel channel;
    private static Selector selector;
    private NettyListener mListener;
    /**
     * Ends the listen loop once set; no method here sets it back to false.
     */
    private boolean isClosed = false;

    /**
     * 初始化客户端
     */
    public void initClient(final String host, final int port) {

        Log.i("LDF", "  ip == " + host);

        // Runs on its own thread because listen blocks in select until closed.
        new Thread("receive...") {
            @Override
            public void run() {
                try {
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    selector = Selector.open();
                    channel.connect(new InetSocketAddress(host, port));
                    // Registers for OP_CONNECT so select returns when the non-blocking connect
                    // attempt completes.
                    channel.register(selector, SelectionKey.OP_CONNECT);
                    listen();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.offLine();
                    }
                }

            }
        }.start();
    }

    public void listen() {
        Log.i("LDF", " ========3 isClosed========= " + isClosed);
        //不断检查选择器中有无事件发生
        while (isClosed == false) {

            try {

                Log.i("LDF", " ========6======== ");
                // Blocks until a key is ready or close calls wakeup.
                selector.select();
                Log.i("LDF", " ========7 ======== ");
                Iterator<SelectionKey> ite = selector.selectedKeys().iterator();
                Log.i("LDF", " ite.conout = " + selector.selectedKeys().size());
                while (ite.hasNext()) {
                    SelectionKey key = ite.next();
                    //删除已选key,防止重复处理
                    ite.remove();
                    Log.i("LDF", "---key.isValid()--" + key.isValid());

                    // Skips keys that were cancelled, for example after the channel was closed.
                    if (key.isValid() == false) {
                        continue;
                    }


                    //连接事件发生
                    if (key.isValid() && key.isConnectable()) {
                        //获取通道
                        SocketChannel sc = (SocketChannel) key.channel();
                        // onLine fires only when finishConnect completes a pending connection.
                        if (sc.isConnectionPending()) {
                            sc.finishConnect();//连接
                            Log.i("LDF", "---0000--");
                            if (mListener != null) {
                                mListener.onLine();
                            }

                        }
                        Log.i("LDF", "---11111--");
                        //设置成异步非阻塞
                        sc.configureBlocking(false);
                        Log.i("LDF", "---2222--");
                        //连接成功之后，为了可以接收到服务端的信息，需要给通道设置读的权限。
                        sc.register(selector, SelectionKey.OP_READ);


                    }
                    //通道中有数据可取
                    else if (key.isReadable()) {
                        read(key);
                    }

                }//while

            } catch (IOException e) {
                e.printStackTrace();
                Log.i("LDF", " ========5========= " + e.getMessage());
                if (mListener != null) {
                    mListener.offLine();
                }
            }
        }
    }

    /**
     * 发送数据
     */
    public void sendData(byte[] data) {
        try {
            // Re-registers for reads before writing. Data is written only while connected. On this
            // non-blocking channel, written is the byte count that went out and may be less than
            // data.length.
            channel.register(selector, SelectionKey.OP_READ);
        } catch (ClosedChannelException e) {
            e.printStackTrace();
        }
        if (channel.isConnected()) {
            // Sized to exactly data.length; flip then sets the limit to that length for the write.
            ByteBuffer buffer = ByteBuffer.allocate(data.length);

            buffer.put(data);
            buffer.flip();
            try {
                int written = channel.write(buffer);
                Log.i("LDF", " send data = " + data.length + " result = " + written);
                Log.i("LDF", "  selector.isOpen() " + selector.isOpen());
            } catch (IOException e) {
                e.printStackTrace();
            }

            buffer.clear();
        }
    }

    /**
     * 接收数据
     */
    public void read(SelectionKey key) {
        Log.i("LDF", " read = ");
        try {
            channel.register(selector, SelectionKey.OP_READ);
        } catch (ClosedChannelException e) {
            e.printStackTrace();
        }
        if (channel.isConnected() && channel.isOpen()) {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            // One read returns at most 2048 bytes. A 3000-byte message can therefore arrive over
            // two reciveData calls, for example 2048 bytes and then 952.
            ByteBuffer byteBuffer = ByteBuffer.allocate(2048);
            try {
                socketChannel.read(byteBuffer);
                byteBuffer.flip();//把limit设置position值，把position设置为0，用于后续的get读取操作
                byte[] received = new byte[byteBuffer.limit()];
                byteBuffer.get(received);
                // Decoded with the platform default charset, for logging only.
                Log.i("LDF", "---收到消息--" + new String(received));
                Log.i("LDF", "---收到消息长度--" + new String(received).length());
                // At end of stream read returns -1 and leaves the buffer empty. flip then gives
                // limit 0, so received has length 0 and is treated as the server closing.
                if (received.length == 0) {
                    // The socket is closed before serviceClose fires, so the listener sees a
                    // client that is already shut down.
                    close();
                    if (mListener != null) {
                        mListener.serviceClose();
                    }
                } else {
                    if (mListener != null) {
                        mListener.reciveData(received);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void close() {
        Log.i("LDF", "  close() ");
        // The guard makes repeated calls harmless. wakeup releases the blocked select so the loop
        // can see isClosed and exit.
        if (!isClosed) {
            isClosed = true;
            try {
                channel.close();
                if(selector!=null){
                    selector.wakeup();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void setListener(NettyListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks from listen and from initClient's failure path run on the background receive
     * thread, not on the caller's thread.
     */
    public interface NettyListener {
        void reciveData(byte[] data);

        void serviceClose();

        void onLine();

        void offLine();
    }
}
