/*
 * Inflates fragment_home through the Fragment constructor that takes a layout id, and adds no
 * behaviour.
 */
package com.yn.blockchainproject.fragment

import androidx.fragment.app.Fragment
import com.yn.blockchainproject.R

class HomeFragment : Fragment(R.layout.fragment_home)
