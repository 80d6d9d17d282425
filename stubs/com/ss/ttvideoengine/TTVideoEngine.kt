// Stand-in for the video engine SDK (com.ss.ttvideoengine, not served): the engine class under its plain name,
// which the code also calls e_2; both names are the one engine.
package com.ss.ttvideoengine

typealias TTVideoEngine = e_2
