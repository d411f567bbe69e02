package io.rong.imkit;

/** Stand-in for RongCloud's DefaultExtensionModule (written from the app's calls). */
public class DefaultExtensionModule implements IExtensionModule {
}
