/* Stand-in for RongCloud's DefaultExtensionModule (written from the app's calls). */
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
