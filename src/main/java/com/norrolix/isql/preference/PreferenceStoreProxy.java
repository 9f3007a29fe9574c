package com.norrolix.isql.preference;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * In-memory copy of selected keys from a parent store. Edits made here never reach the parent.
 */
public class PreferenceStoreProxy extends PreferenceStore {

  private IPreferenceStore parentPreferenceStore;

  public PreferenceStoreProxy(IPreferenceStore parentPreferenceStore, String[] keys) {
    this.parentPreferenceStore = parentPreferenceStore;
    // Must be set before initialize(), which iterates it. A null array throws a
    // NullPointerException there.
    this.keys = keys;

    initialize();
  }

  // Copies the default and current value of each key from the parent store.
  private void initialize() {
    for (String key : keys) {
      // Values are copied as strings. Typed getters on this store parse them back.
      setDefault(key, parentPreferenceStore.getDefaultString(key));
      setValue(key, parentPreferenceStore.getString(key));
    }
  }

  // Values stay in memory; nothing is persisted.
  @Override
  public void save() {}
  
  private String[] keys;
}
