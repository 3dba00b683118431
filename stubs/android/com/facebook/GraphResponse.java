/* Stand-in for the Facebook SDK's Graph response (a sign-in service, not rebuilt here). */
package com.facebook;

public class GraphResponse {
}
