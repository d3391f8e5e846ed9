/*
 * Empty subclass that adds nothing to NMTBaseMasterFragment; AdvertisementFragment extends it.
 */
package com.garlavo.app.template.ui.fragment;

import com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment;

public class TigoBaseMasterFragment extends NMTBaseMasterFragment
{

}
