/*
 * Builds argument-free navigation directions for the action_city_updates action, for passing to a
 * NavController.
 */
package com.torvibex.tahirpurhelpline.ui.main.home;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.torvibex.tahirpurhelpline.R;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  public static NavDirections actionCityUpdates() {
    return new ActionOnlyNavDirections(R.id.action_city_updates);
  }
}
