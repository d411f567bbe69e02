/*
 * Stand-in for the renamed afinal AjaxCallBack (written from the app's calls): the same type as
 * net.tsz.afinal.http.AjaxCallBack, so FinalHttp accepts it.
 */
package net.tsz.afinal.f;

public class AjaxCallBack<T> extends net.tsz.afinal.http.AjaxCallBack<T> {
}
