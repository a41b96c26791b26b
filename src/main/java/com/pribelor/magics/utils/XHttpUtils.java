package com.pribelor.magics.utils;

import com.pribelor.magics.net.HttpUtil;

/**
 * net.HttpUtil (isOpenNetwork) under the name LoadingActivity uses.
 */
public class XHttpUtils extends HttpUtil {
}
