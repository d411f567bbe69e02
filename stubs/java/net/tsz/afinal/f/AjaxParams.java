/*
 * Stand-in for the renamed afinal AjaxParams (written from the app's calls): the same type as
 * net.tsz.afinal.http.AjaxParams.
 */
package net.tsz.afinal.f;

public class AjaxParams extends net.tsz.afinal.http.AjaxParams {
}
