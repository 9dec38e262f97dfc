// Stand-in for the Baidu location SDK (not served): location options (the stand-in reads the last known
// location whatever they are).
package com.baidu.location;

public class LocationClientOption {
}
