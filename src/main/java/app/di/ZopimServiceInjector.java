package app.di;

import com.zopim.service.ZopimService;

/**
 * Injects dependencies into a ZopimService.
 */
public interface ZopimServiceInjector {

  /**
   * Fills the injected fields of an existing ZopimService instance.
   */
  void inject(ZopimService instance);
}
