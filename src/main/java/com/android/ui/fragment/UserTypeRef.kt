package com.android.ui.fragment
