/*
 * Empty subclass that adds nothing to NMTBaseFragment; BrowserFragment and
 * HighlightsDetailFragment extend it.
 */
package com.garlavo.app.template.ui.fragment;

import com.garlavo.app.core.ui.fragment.NMTBaseFragment;

public class TigoBaseFragment extends NMTBaseFragment
{

}
