package com.lemon.faceu.common.reddot;

import java.util.List;

/**
 * Combines the values of several red dots into the value one badge shows.
 */
public interface RedDotCalculator {
    Object sum(List sources);
}
