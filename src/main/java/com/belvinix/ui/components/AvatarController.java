/*
 * Contract for an avatar component that holds a User, shows or hides clothing details, and takes
 * emotion and active flags.
 */
package com.belvinix.ui.components;

import com.belvinix.schema.Clothes;
import com.belvinix.schema.User;

public interface AvatarController
{
  void clear2();
  
  void showInfo(Clothes clothes);

  void setActive(boolean isNewItem, boolean isActive);
  
  void hideInfo(Clothes clothes);
  
  User getUser();
  
  void setEmotion(int emotion);
  
  void setUser(User user);
}
