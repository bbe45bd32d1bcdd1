// Stand-in for the rxnetty library (not served): a Netty TCP client, one UTF-8 JSON message a
// line, that reconnects when the link drops (when asked to).
package cn.sinata.rxnetty

import android.content.Context
import android.util.Log

import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.MultiThreadIoEventLoopGroup
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioIoHandler
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.LineBasedFrameDecoder
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

interface OnMessageListener {
    fun onMessageReceived(s: String?)
}

interface OnConnectListener {
    fun onConnected()
}

class NettyClient private constructor() {
    private val group = MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory())
    private val messageListeners = CopyOnWriteArrayList<OnMessageListener>()
    private var connectListener: OnConnectListener? = null
    private var host = ""
    private var port = 0
    private var reconnect = false
    private var channel: Channel? = null
    // Each init starts a new generation; links and retries of older ones stop.
    @Volatile
    private var generation = 0
    // From a connect until the link is up or no retry follows, so that one chain of attempts runs.
    @Volatile
    private var connecting = false

    /** Starts afresh: drops the old link and listeners and connects off the main thread. */
    fun init(context: Context, host: String, port: Int, reconnect: Boolean) {
        this.host = host
        this.port = port
        this.reconnect = reconnect
        messageListeners.clear()
        connectListener = null
        channel?.close()
        channel = null
        connect(++generation)
    }

    fun addOnMessageListener(listener: OnMessageListener) {
        messageListeners.add(listener)
    }

    fun setOnConnectListener(listener: OnConnectListener) {
        connectListener = listener
    }

    fun sendMessage(msg: String) {
        channel?.writeAndFlush(msg + "\n")
    }

    /** Reconnects when the link is dead. */
    fun checkNettyState() {
        if (channel?.isActive != true && !connecting) connect(generation)
    }

    private fun retry(gen: Int) {
        if (gen != generation) return
        connecting = reconnect
        if (reconnect) group.schedule({ connect(gen) }, 5, TimeUnit.SECONDS)
    }

    private fun connect(gen: Int) {
        if (gen != generation) return
        connecting = true
        Bootstrap().group(group).channel(NioSocketChannel::class.java).handler(object : ChannelInitializer<SocketChannel>() {
            override fun initChannel(ch: SocketChannel) {
                ch.pipeline().addLast(LineBasedFrameDecoder(1 shl 20), StringDecoder(Charsets.UTF_8), StringEncoder(Charsets.UTF_8),
                    object : SimpleChannelInboundHandler<String>() {
                        override fun channelActive(ctx: ChannelHandlerContext) {
                            if (gen != generation) {
                                ctx.close()
                            } else {
                                channel = ctx.channel()
                                connecting = false
                                connectListener?.onConnected()
                            }
                        }

                        override fun channelRead0(ctx: ChannelHandlerContext, msg: String) {
                            messageListeners.forEach { it.onMessageReceived(msg) }
                        }

                        override fun channelInactive(ctx: ChannelHandlerContext) {
                            if (ctx.channel() == channel) retry(gen)
                        }

                        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
                            Log.e("NettyClient", "socket error", cause)
                            ctx.close()
                        }
                    })
            }
        }).connect(host, port).addListener {
            if (!it.isSuccess) {
                Log.e("NettyClient", "cannot connect $host:$port: ${it.cause()}")
                retry(gen)
            }
        }
    }

    companion object {
        private val instance = NettyClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
