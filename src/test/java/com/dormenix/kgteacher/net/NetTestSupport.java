package com.dormenix.kgteacher.net;

import com.dormenix.kgteacher.AppRun;

import stubserver.StubServer;

/** Starts the server stand-in with the teacher's session stored. */
final class NetTestSupport {
    private NetTestSupport() {
    }

    static void startSignedIn() {
        StubServer server = StubServer.start();
        server.reset();
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), false);
    }
}
