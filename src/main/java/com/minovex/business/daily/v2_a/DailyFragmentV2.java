package com.minovex.business.daily.v2_a;

import com.minovex.business.daily.v2.DailyFragment;

/** The Daily tab for A/B group "a": the same page, whose dialogs know it as the v2 daily page. */
public class DailyFragmentV2 extends DailyFragment {
}
