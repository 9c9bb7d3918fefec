package com.minovex.business.self;

import com.minovex.business.self.v2.SelfFragment2;

/** The My works tab as the main pager builds it: the page of SelfFragment2. */
public class SelfFragment extends SelfFragment2 {
}
