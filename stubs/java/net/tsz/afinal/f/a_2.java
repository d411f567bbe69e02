/*
 * Stand-in for the obfuscated afinal AjaxCallBack name (written from the app's calls): the same
 * type as net.tsz.afinal.http.AjaxCallBack, so FinalHttp accepts it.
 */
package net.tsz.afinal.f;

public class a_2<T> extends net.tsz.afinal.http.AjaxCallBack<T> {
}
