// Stand-in for App Center's analytics service: only named when App Center starts.
package com.microsoft.appcenter.analytics;

public class Analytics {
}
