package com.aldenor.android.bach.common.net

import com.ss.ttvideoengine.net.NetClient

/**
 * The network client that the players hand to the video engine (e_2.a(client)), through which
 * the engine reaches the video server.
 */
class VideoEngineNetworkClient : NetClient

// The same client under the other names its callers use.
typealias VideoEngineNetClient = VideoEngineNetworkClient
typealias VideoNetClient = VideoEngineNetworkClient
typealias VideoNetworkClient = VideoEngineNetworkClient
