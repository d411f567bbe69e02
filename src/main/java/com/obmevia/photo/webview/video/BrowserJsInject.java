/*
 * Builds "javascript:" URL strings for a WebView to run against a loaded page; the class holds no
 * state. Each script finds the first video element, or a site-specific control chosen by substring
 * of the page URL, and attaches listeners that play, request fullscreen or call into an object
 * exposed to the page as local_obj (playing, ended). referParser and parsePlayBtn map a URL to a
 * selector, and fullScreenByJs and playAutoFullScreen2 splice that result into their scripts.
 */
package com.obmevia.photo.webview.video;

public class BrowserJsInject {
    /**
     * When a video exists, the script alerts its id and picks the webkit EnterFullScreen or
     * RequestFullScreen method name by probing a fresh video element. It then returns early for
     * user agents that do not contain "android"; otherwise a click plays the video and enters
     * fullscreen, leaving fullscreen pauses it, and ending cancels fullscreen.
     */
    public static String JsInjectAutoFullScreen() {
        return "javascript: " +
                "var v = document.getElementsByTagName('video')[0]; " +
                "if (v != undefined ){" +
                "alert(v.getAttribute('id'));" +
                "var fullscreen = function(elem) { " +
                "var prefix = 'webkit'; " +
                "if ( elem[prefix + 'EnterFullScreen'] ) { " +
                "return prefix + 'EnterFullScreen';" +
                "} else if( elem[prefix + 'RequestFullScreen'] ) { " +
                "return prefix + 'RequestFullScreen';" +
                "}" +
                "return false;" +
                "}" +
                "function autoFullScrenn(v){ " +
                "alert(v.getAttribute('id'));" +
                "var ua   = navigator.userAgent.toLowerCase(); " +
                "var Android = String(ua.match(/android/i)) == 'android';" +
                "if(!Android) return;/*非android系统不使用*/ " +
                "var video  = v,doc = document; " +
                "var fullscreenvideo = fullscreen(doc.createElement('video')); " +
                "if(!fullscreen) { alert('不支持全屏模式'); return;} " +
                "video.addEventListener('webkitfullscreenchange',function(e){ " +
                "if(!doc.webkitIsFullScreen){/*退出全屏暂停视频*/ " +
                "this.pause();}}, false); " +
                "video.addEventListener('click', function(){ " +
                "this.play(); video[fullscreenvideo]();}, false); " +
                "video.addEventListener('ended',function(){ " +
                "doc.webkitCancelFullScreen(); /*播放完毕自动退出全屏*/},false" +
                ");}" +
                "autoFullScrenn(v);" +
                "}";
    }

    /**
     * Returns the CSS class of a recognised site's fullscreen control; the branches are tested in
     * order, so the first matching substring wins. Returns null when none match, and url must not
     * be null.
     */
    public static String referParser(String url) {

        String jsStr = null;

        if (url.contains("letv")) {

            jsStr = "hv_ico_screen";

        } else if (url.contains("youku")) {

            jsStr = "x-zoomin";

        } else if (url.contains("bilibili")) {

            jsStr = "icon-widescreen";

        } else if (url.contains("qq")) {

            jsStr = "tvp_fullscreen_button";

        }
        return jsStr;
    }

    /**
     * With no recognised site, it returns the bare "javascript:" prefix, which does nothing.
     * Otherwise it hooks the first element of the matched class so that a click calls
     * local_obj.playing().
     */
    public static String fullScreenByJs(String url) {
        String js = "javascript:";
        if (referParser(url) != null) {
            js = js + "document.getElementsByClassName('" + referParser(url) + "')[0].addEventListener('click',function(){local_obj.playing();return false;});";
        }
        return js;
    }

    /**
     * The script defines launchFullscreen, which tries the standard and then the moz, ms, o and
     * webkit request methods. If none exist, it forces full-size CSS onto html, body and the
     * element with id videobox.
     */
    public static String playAutoFullScreen() {
        String js = "javascript:";
                js +="function launchFullscreen() {";
                js +="alert('click');";
                js +="var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js +="if (_ytrp_html5_video != undefined) {";
                js +="var element = _ytrp_html5_video;";
                js +="alert(element.getAttribute('id'));";
                js +="if(element.requestFullscreen) {" +
                        "element.requestFullscreen();" +
                        "} else if(element.mozRequestFullScreen) {" +
                        "element.mozRequestFullScreen();" +
                        "} else if(element.msRequestFullscreen){" +
                        "element.msRequestFullscreen();" +
                        "} else if(element.oRequestFullscreen){" +
                        "element.oRequestFullscreen();}" +
                        "else if(element.webkitRequestFullscreen){" +
                        "element.webkitRequestFullScreen();}" +
                        "else{" +
                        "var docHtml = document.documentElement;" +
                        "var docBody = document.body;" +
                        "var videobox = document.getElementById('videobox');" +
                        "var cssText = 'width:100%;height:100%;overflow:hidden;';" +
                        "docHtml.style.cssText = cssText;" +
                        "docBody.style.cssText = cssText;" +
                        "videobox.style.cssText = cssText + ';' + 'margin:0px;padding:0px;';" +
                        "document.IsFullScreen = true;" + "}" + "}" + "}";
        return js;
    }

    /**
     * The script declares the site's play button through parsePlayBtn and proceeds only when a
     * video exists, differs from _ytrp_html5_video_last and _play_video is defined. Recording the
     * video in _last stops the same element from being wired twice when the script is injected
     * again.
     */
    public static String playAutoFullScreen2(String url) {
        String js = "javascript:";
        js += "var _ytrp_html5_video_last;";
                js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += parsePlayBtn(url);
                js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last && _play_video != undefined) {";
                js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                js += "function launchFullscreen() {";
                js += "var element = _ytrp_html5_video;";
                js += "if(element.requestFullscreen) {" +
                        "element.requestFullscreen();" +
                        "} else if(element.mozRequestFullScreen) {" +
                        "element.mozRequestFullScreen();" +
                        "} else if(element.msRequestFullscreen){" +
                        "element.msRequestFullscreen();" +
                        "} else if(element.oRequestFullscreen){" +
                        "element.oRequestFullscreen();}" +
                        "else if(element.webkitRequestFullscreen){" +
                        "element.webkitRequestFullScreen();}" +
                        "else{" +
                        "var docHtml = document.documentElement;" +
                        "var docBody = document.body;" +
                        "var videobox = document.getElementById('videobox');" +
                        "var cssText = 'width:100%;height:100%;overflow:hidden;';" +
                        "docHtml.style.cssText = cssText;" +
                        "docBody.style.cssText = cssText;" +
                        "videobox.style.cssText = cssText + ';' + 'margin:0px;padding:0px;';" +
                        "document.IsFullScreen = true;" + "}";
        // launchFullscreen starts playback after its fullscreen attempt.
        js += "element.play();" + "}";
        // Assigning onclick replaces any earlier handler on the play button instead of adding
        // another one.
        js += "_play_video.onclick = function(){launchFullscreen();}" + "}";
        return js;
    }

    /**
     * Returns a JS statement declaring _play_video for a recognised URL, or an empty string
     * otherwise; the first matching branch wins.
     */
    public static String parsePlayBtn(String url) {

        String jsStr = "";

        if (url.contains("iqiyi")) {

            jsStr = "var _play_video = " + "document.getElementById('player-bigBtn');";

        } else if (url.contains("ku6")) {

            jsStr = "var videodiv = document.getElementById('video');"
                    + "var _play_video = " + "videodiv.getElementsByTagName('input')[0];";

        } else if (url.contains("tudou")) {

            jsStr = "var _play_video = " +"document.getElementsByClassName('play-btn')[0];";

        }
        return jsStr;
    }

    /**
     * Registers an 'ended' listener on the first video that calls local_obj.ended(); the script
     * does nothing on pages without a video.
     */
    public static String endFinish() {
        String js= "javascript:";
                js+="var _ytrp_html5_video2 = document.getElementsByTagName('video')[0];";
                js+="if (_ytrp_html5_video2 != undefined) {";
                js+="function play_video_ended() {";
                js+="local_obj.ended();return false;";
                js+="}";
                js+="_ytrp_html5_video2.addEventListener('ended', play_video_ended);";
                js+="}";
        return js;
    }
}
