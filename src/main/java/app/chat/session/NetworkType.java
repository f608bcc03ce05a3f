package app.chat.session;

public enum NetworkType {
  WIRED, WIFI, FOUR_G, THREE_G, TWO_G, OTHER, DISCONNECTED;
}
