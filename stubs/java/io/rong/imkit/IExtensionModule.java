/* Stand-in for RongCloud's IExtensionModule (written from the app's calls): an input extension. */
package io.rong.imkit;

/**
 * The library's interface declares the init, connect and plugin hooks.
 */
public interface IExtensionModule {
}
