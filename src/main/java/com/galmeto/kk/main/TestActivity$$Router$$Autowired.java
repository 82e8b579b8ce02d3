/*
 * Router injector for TestActivity: inject casts its target and copies the intent's "info" string
 * extra into its info field.
 */
package com.galmeto.kk.main;

import com.google.gson.Gson;
import com.galmeto.complib.router.IAutowired;

public class TestActivity$$Router$$Autowired implements IAutowired {

  private Gson gson;

  @Override
  public void inject(Object target) {
    this.gson = new Gson();
    TestActivity targetContainer = (TestActivity) target;

    targetContainer.info = targetContainer.getIntent().getStringExtra("info");
  }
}
