// Stand-in for App Center's crash reporting service: only named when App Center starts.
package com.microsoft.appcenter.crashes;

public class Crashes {
}
