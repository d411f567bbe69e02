/*
 * Builds JavaScript snippets as "javascript:" URL strings for a web view that shows video pages;
 * each method only returns text and runs nothing. Site-specific element names are chosen by
 * substrings of the page URL: referParser gives fullScreenByJs a class name, and parsePlayBtn
 * gives playAutoFullScreen2 a statement that declares the play button. Two scripts report back
 * through a page-side object named local_obj, calling playing() or ended().
 */
package com.obmevia.photo.ui.web.video;

/**
 * 向html文件注入js代码
 */
public class BrowserJsInject {

    /**
     * letv:class="hv_ico_screen"
     * youku:x-zoomin
     */
    public static String fullScreenByJs(String url){
        String jsInject = "javascript:";
        // referParser is evaluated twice but returns the same class for the same URL; for a URL
        // containing "youku" the listener goes on the first element with class x-zoomin, and the
        // handler returns false after notifying local_obj.
        if (referParser(url) != null) {
            jsInject = "javascript:" +
                    "document.getElementsByClassName('"
                    + referParser(url)
                    + "')[0].addEventListener('click',function(){local_obj.playing();return false;});";
        }
        return jsInject;
    }

    /**
     * The script ties fullscreen-and-play to the site's play button rather than to the video. A
     * global var declared without a value keeps its old value when the script is injected again,
     * so _ytrp_html5_video_last lets the guard skip re-binding while the first video element is
     * unchanged.
     */
    public static String playAutoFullScreen2(String url){
        String jsInject = "javascript:";
        jsInject += "var _ytrp_html5_video_last;";
        jsInject += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
        // Spliced in before the guard so that _play_video is declared by the time the condition
        // reads it.
        jsInject += parsePlayBtn(url);
        jsInject += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last && _play_video != undefined) {";
        jsInject += "_ytrp_html5_video_last = _ytrp_html5_video;";
        jsInject += "function launchFullscreen() {";
        jsInject += "var element = _ytrp_html5_video;";
        jsInject += "if(element.requestFullscreen) {";
        jsInject += "element.requestFullscreen();";
        jsInject += "} else if(element.mozRequestFullScreen) {";
        jsInject += "element.mozRequestFullScreen();";
        jsInject += "} else if(element.msRequestFullscreen){";
        jsInject += "element.msRequestFullscreen();";
        jsInject += "} else if(element.oRequestFullscreen){";
        jsInject += "element.oRequestFullscreen();";
        jsInject += "}else if(element.webkitRequestFullscreen){";
        jsInject += "element.webkitRequestFullScreen();";
        // With no fullscreen API, the page is stretched instead: html, body and the element with
        // id videobox get 100% size and hidden overflow.
        jsInject += "}else{";
        jsInject += "var docHtml = document.documentElement;";
        jsInject += "var docBody = document.body;";
        jsInject += "var videobox = document.getElementById('videobox');";
        jsInject += "var cssText = 'width:100%;height:100%;overflow:hidden;';";
        jsInject += "docHtml.style.cssText = cssText;";
        jsInject += "docBody.style.cssText = cssText;";
        jsInject += "videobox.style.cssText = cssText + ';' + 'margin:0px;padding:0px;';";
        jsInject += "document.IsFullScreen = true;";
        jsInject += "}";
        jsInject += "element.play();";
        jsInject += "}";
        jsInject += "_play_video.onclick = function(){launchFullscreen();}";
        jsInject += "}";
        return jsInject;
    }

    /**
     * The first matching substring wins; an unknown URL yields an empty string. The ku6 branch
     * takes the first input inside the element with id video.
     */
    public static String parsePlayBtn(String url){
        String s = "var _play_video = ";
        String script = "";
        if (url.contains("iqiyi")) {
            return  s + "document.getElementById('player-bigBtn');";
        }else if (url.contains("ku6")){
            script = "var videodiv = document.getElementById('video');";//ku6
            return script + s + "videodiv.getElementsByTagName('input')[0];";
        }else if (url.contains("tudou")){
            return s + "document.getElementsByClassName('play-btn')[0];";
        }
        return "";
    }

    /**
     * Calls local_obj.ended() when the page's first video finishes; with no video element the
     * script does nothing.
     */
    public static String endFinish(){
        String jsInject = "javascript:";
        jsInject += "var _ytrp_html5_video2 = document.getElementsByTagName('video')[0];";
        jsInject += "if (_ytrp_html5_video2 != undefined) {";
        jsInject += "function play_video_ended() {";
        jsInject += "local_obj.ended();return false;";
        jsInject += "}";
        jsInject += "_ytrp_html5_video2.addEventListener('ended', play_video_ended);";
        jsInject += "}";
        return jsInject;
    }

    /**
     * Running this script only defines launchFullscreen in the page; when invoked it shows alerts
     * and applies the same fallback chain as playAutoFullScreen2 without starting playback.
     */
    public static String playAutoFullScreen(){
        String jsInject = "javascript:";
        jsInject += "function launchFullscreen() {";
        jsInject += "alert('click');";
        jsInject += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
        jsInject += "if (_ytrp_html5_video != undefined) {";
        jsInject += "var element = _ytrp_html5_video;";
        jsInject += "alert(element.getAttribute('id'));";
        jsInject += "if(element.requestFullscreen) {";
        jsInject += "element.requestFullscreen();";
        jsInject += "} else if(element.mozRequestFullScreen) {";
        jsInject += "element.mozRequestFullScreen();";
        jsInject += "} else if(element.msRequestFullscreen){";
        jsInject += "element.msRequestFullscreen();";
        jsInject += "} else if(element.oRequestFullscreen){";
        jsInject += "element.oRequestFullscreen();";
        jsInject += "}else if(element.webkitRequestFullscreen){";
        jsInject += "element.webkitRequestFullScreen();";
        jsInject += "}else{";
        jsInject += "var docHtml = document.documentElement;";
        jsInject += "var docBody = document.body;";
        jsInject += "var videobox = document.getElementById('videobox');";
        jsInject += "var cssText = 'width:100%;height:100%;overflow:hidden;';";
        jsInject += "docHtml.style.cssText = cssText;";
        jsInject += "docBody.style.cssText = cssText;";
        jsInject += "videobox.style.cssText = cssText + ';' + 'margin:0px;padding:0px;';";
        jsInject += "document.IsFullScreen = true;";
        jsInject += "}";
        jsInject += "}";
        jsInject += "}";
        return jsInject;
    }

    /**
     * Returns null when nothing matches, which fullScreenByJs checks for; tests run in order, so a
     * URL containing both "youku" and "qq" yields x-zoomin.
     */
    public static String referParser(String url){
        String url_refer = null;
        if(url.contains("letv")){
            url_refer = "hv_ico_screen";
        }else if(url.contains("youku")){
            url_refer = "x-zoomin";
        }else if(url.contains("bilibili")){
            url_refer = "icon-widescreen";
        }else if(url.contains("qq")){
            url_refer = "tvp_fullscreen_button";
        }
        return url_refer;
    }

    /**
     * The script acts only when the user agent contains "android". It probes a new video element
     * for a webkit fullscreen method name; clicking the first video plays it and calls that
     * method, leaving fullscreen pauses it, and the end of playback cancels fullscreen.
     */
    public static String JsInjectAutoFullScreen(){
        String jsInject =
                "javascript: " +
                        "var v = document.getElementsByTagName('video')[0]; "+ //获取视频标签
                        "if (v != undefined ){"+
                        "alert(v.getAttribute('id'));"+
                        "var fullscreen = function(elem) { "+
                        "var prefix = 'webkit'; "+
                        "if ( elem[prefix + 'EnterFullScreen'] ) { return prefix + 'EnterFullScreen';} "+
                        "else if( elem[prefix + 'RequestFullScreen'] ) { return prefix + 'RequestFullScreen';}"+
                        "return false;}"+
                        "function autoFullScrenn(v){ "+
                        "alert(v.getAttribute('id'));"+
                        "var ua   = navigator.userAgent.toLowerCase(); "+
                        "var Android = String(ua.match(/android/i)) == 'android';"+
                        "if(!Android) return;/*非android系统不使用;*/ "+
                        "var video  = v,doc = document; "+
                        "var fullscreenvideo = fullscreen(doc.createElement('video')); "+
                        "if(!fullscreen) { alert('不支持全屏模式'); return;} "+

                        "video.addEventListener('webkitfullscreenchange',function(e){ "+
                        "if(!doc.webkitIsFullScreen){/*退出全屏暂停视频*/ "+
                        "this.pause();}}, false); "+

                        "video.addEventListener('click', function(){ "+
                        "this.play(); video[fullscreenvideo]();}, false); "+

                        "video.addEventListener('ended',function(){ "+
                        "doc.webkitCancelFullScreen(); "+
                        "/*播放完毕自动退出全屏*/},false);}"+
                        "autoFullScrenn(v);"+
                        "}";
        return jsInject;
    }
}
