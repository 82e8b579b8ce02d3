/*
 * Router injector that copies the "identify" string extra from the target's intent into
 * conversationId; the target must be a MeshowIMDetailActivity, or the cast throws.
 */
package com.galmeto.meshow.im;

import com.google.gson.Gson;
import com.galmeto.complib.router.IAutowired;

public class MeshowIMDetailActivity$$Router$$Autowired implements IAutowired {
private Gson gson;
 @Override
public void inject(Object target) {
 gson = new Gson();
 MeshowIMDetailActivity t = (MeshowIMDetailActivity) target;
 t.conversationId = t.getIntent().getStringExtra("identify");
}
}
