package io.rong.imkit;

/** Stand-in for RongCloud's IExtensionModule (written from the app's calls): an input extension. */
public interface IExtensionModule {
}
