package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class StringBindings implements Serializable
{
  // The loops below are driven by a check flag; they run their normal course while Dispatch.flowFlag is zero.
  public String toString()
  {
    int flag = Dispatch.flowFlag;
    if (this.cachedString != null)
      return this.cachedString;
    this.cachedString = decodeBindingString("");
    int j = 0;
    int check;
    if (flag != 0)
      check = 0;
    else
      check = 1;
    while (true) {
      if (check != 0) {
        if (j < this.stringBindingCount) {
          check = 0;
          continue;
        }
        this.cachedString += decodeBindingString("");
        int k = 0;
        if (flag == 0) {
          int checkSecurity;
          if (flag != 0)
            checkSecurity = 0;
          else
            checkSecurity = 1;
          while (true) {
            if (checkSecurity != 0) {
              if (k < this.securityBindingCount) {
                checkSecurity = 0;
                continue;
              }
              this.cachedString += "";
              if (flag == 0)
                return this.cachedString;
            } else {
              if (k != 0)
              {
                this.cachedString += decodeBindingString("");
              }
              this.cachedString += decodeBindingString("") + Integer.toHexString(this.authnServiceIds[k]) + decodeBindingString("") + Integer.toHexString(this.authzServiceIds[k]) + decodeBindingString("") + this.principalNames[k] + "";
            }
            k++;
            checkSecurity = 1;
          }
        }
      } else {
        if (j != 0)
        {
          this.cachedString += decodeBindingString("");
        }
        this.cachedString += decodeBindingString("") + Integer.toHexString(this.stringBindingIds[j]) + decodeBindingString("") + this.stringBindingValues[j] + "";
      }
      j++;
      check = 1;
    }
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof StringBindings))
      return false;
    StringBindings other = (StringBindings)obj;
    return this.networkAddress == null ? other.networkAddress == null : this.networkAddress.equals(other.networkAddress);
  }

  public int hashCode()
  {
    return this.networkAddress == null ? 0 : this.networkAddress.hashCode();
  }

  void resetCursor() {
    this.cursor = -1;
  }

  String nextStringBinding() {
    this.cursor += 1;
    int check;
    if (Dispatch.flowFlag != 0)
      check = 0;
    else
      check = 1;
    while (true) {
      if (check != 0) {
        if (this.cursor >= this.stringBindingValues.length)
          return null;
        check = 0;
        continue;
      }
      if (this.stringBindingIds[this.cursor] == 7)
      {
        String value = this.stringBindingValues[this.cursor];
        int index = value.indexOf("");
        if (index == -1)
          return value;
        return value.substring(0, index);
      }
      this.cursor += 1;
      check = 1;
    }
  }

  String getAddress()
  {
    return this.networkAddress;
  }

  String getHost() {
    if (this.networkAddress == null)
    {
      return null;
    }
    int j = this.networkAddress.indexOf("");
    return j == -1 ? this.networkAddress : this.networkAddress.substring(0, j);
  }

  void setPort(int port) {
    this.port = port;
    this.cachedString = null;

    if (this.networkAddress == null)
      return;
    int i = this.networkAddress.indexOf("");
    if ((i == -1) && (this.port != -1))
    {
      this.networkAddress += "" + this.port + "";
    }
  }

  int getPort()
  {
    int i = this.networkAddress.indexOf("");
    if (i == -1)
    {
      if (this.port == -1)
        throw new RuntimeException(decodeBindingString("") + this);
      return this.port;
    }
    int j = this.networkAddress.indexOf("");
    try {
      return Integer.parseInt(this.networkAddress.substring(i + 1, j));
    } catch (RuntimeException e) {
      // the separator is hidden: the port this object holds
      return this.port;
    }
  }

  StringBindings()
  {
  }

  void addSecurityBinding(int authnService, int authzService, String principalName)
  {
    this.cachedString = null;
    this.authnServiceIds[this.securityBindingCount] = authnService;
    this.authzServiceIds[this.securityBindingCount] = authzService;
    this.principalNames[(this.securityBindingCount++)] = principalName;
  }

  void addStringBinding(int id, String value) {
    this.cachedString = null;
    if (id == 7)
    {
      this.networkAddress = value;
      int i = this.networkAddress.indexOf("");
      if ((i == -1) && (this.port != -1))
      {
        this.networkAddress += "" + this.port + "";
      }

    }

    this.stringBindingIds[this.stringBindingCount] = id;
    this.stringBindingValues[(this.stringBindingCount++)] = value;
  }

  StringBindings(RpcChannel channel) throws IOException
  {
    int flag = Dispatch.flowFlag;

    channel.begin(decodeBindingString(""));

    int j = channel.readShort(decodeBindingString(""), decodeBindingString(""));

    int k = channel.readShort(decodeBindingString(""), decodeBindingString(""));

    int m = channel.getPosition() + k * 2 - 3;
    int n = channel.getPosition() + j * 2 - 2;
    int check;
    if (flag != 0)
      check = 0;
    else
      check = 1;
    while (true) {
      if (check != 0) {
        if (channel.getPosition() < m - 2) {
          check = 0;
          continue;
        }
        channel.readShort(decodeBindingString(""), decodeBindingString(""));
        if (flag == 0) {
          int checkSecurity;
          if (flag != 0)
            checkSecurity = 0;
          else
            checkSecurity = 1;
          while (true) {
            if (checkSecurity != 0) {
              if (channel.getPosition() < n - 2) {
                checkSecurity = 0;
                continue;
              }
              channel.readShort(decodeBindingString(""), decodeBindingString(""));
              channel.end();
              if (flag == 0)
                return;
            } else {
              channel.begin(decodeBindingString(""));

              this.authnServiceIds[this.securityBindingCount] = channel.readWord(decodeBindingString(""), decodeBindingString(""));

              this.authzServiceIds[this.securityBindingCount] = channel.readWord(decodeBindingString(""), decodeBindingString(""));

              this.principalNames[this.securityBindingCount] = channel.readString(decodeBindingString(""));
            }

            if (++this.securityBindingCount == 255)
              throw new RuntimeException(ErrorMessages.TOO_MANY_SECURITY_BINDINGS);
            channel.end();
            checkSecurity = 1;
          }
        }
      } else {
        channel.begin(decodeBindingString(""));

        this.stringBindingIds[this.stringBindingCount] = channel.readWord(decodeBindingString(""), decodeBindingString(""));

        this.stringBindingValues[this.stringBindingCount] = channel.readString(decodeBindingString(""));
      }
      if (this.stringBindingIds[this.stringBindingCount] == 7 && this.networkAddress == null)
      {
        this.cursor = this.stringBindingCount;
        this.networkAddress = this.stringBindingValues[this.stringBindingCount];

        if ((this.networkAddress.indexOf("") == -1) && (this.port != -1)) {
          this.networkAddress += "" + this.port + "";
        }
      }

      if (++this.stringBindingCount == 255)
        throw new RuntimeException(ErrorMessages.TOO_MANY_STRING_BINDINGS);
      channel.end();
      check = 1;
    }
  }

  int getEncodedLength()
  {
    int flag = Dispatch.flowFlag;
    int length = 4;
    int j = 0;
    int check;
    if (flag != 0)
      check = 0;
    else
      check = 1;
    while (true) {
      if (check != 0) {
        if (j < this.stringBindingCount) {
          check = 0;
          continue;
        }
        int k = 0;
        if (flag == 0) {
          int checkSecurity;
          if (flag != 0)
            checkSecurity = 0;
          else
            checkSecurity = 1;
          while (true) {
            int total;
            if (checkSecurity != 0) {
              if (k < this.securityBindingCount) {
                checkSecurity = 0;
                continue;
              }
              total = length;
              if (flag == 0)
                return total;
            } else {
              total = length + (2 + this.principalNames[k].length() + 1);
            }
            length = total;
            k++;
            checkSecurity = 1;
          }
        }
      } else {
        length += 1 + this.stringBindingValues[j].length() + 1;
      }
      j++;
      check = 1;
    }
  }

  private int getStringBindingsLength() {
    int flag = Dispatch.flowFlag;
    int length = 0;
    int j = 0;
    int check;
    if (flag != 0)
      check = 0;
    else
      check = 1;
    while (true) {
      int total;
      if (check != 0) {
        if (j < this.stringBindingCount) {
          check = 0;
          continue;
        }
        total = length + 1;
        if (flag == 0)
          return total;
      } else {
        total = length + (1 + this.stringBindingValues[j].length() + 1);
      }
      length = total;
      j++;
      check = 1;
    }
  }

  void writeTo(NDROutputStream writer)
    throws IOException
  {
    int flag = Dispatch.flowFlag;

    writer.begin(decodeBindingString(""));

    if (this.stringBindingCount == 0) {
      writer.writeInt(0L, decodeBindingString(""), decodeBindingString(""));

      writer.end();
      return;
    }

    writer.writeShort(getEncodedLength() - 2, decodeBindingString(""), decodeBindingString(""));

    writer.writeShort(getStringBindingsLength(), decodeBindingString(""), decodeBindingString(""));

    int j = 0;
    int check;
    if (flag != 0)
      check = 0;
    else
      check = 1;
    while (true) {
      if (check != 0) {
        if (j < this.stringBindingCount) {
          check = 0;
          continue;
        }
        writer.writeShort(0, decodeBindingString(""), decodeBindingString(""));

        int k = 0;
        if (flag == 0) {
          int checkSecurity;
          if (flag != 0)
            checkSecurity = 0;
          else
            checkSecurity = 1;
          while (true) {
            if (checkSecurity != 0) {
              if (k < this.securityBindingCount) {
                checkSecurity = 0;
                continue;
              }
              writer.writeShort(0, decodeBindingString(""), decodeBindingString(""));

              writer.end();
              if (flag == 0)
                return;
            } else {
              writer.begin(decodeBindingString(""));

              writer.writeShort(this.authnServiceIds[k], decodeBindingString(""), decodeBindingString(""));

              writer.writeShort(this.authzServiceIds[k], decodeBindingString(""), decodeBindingString(""));

              writer.writeString(this.principalNames[k] + "\u0000", decodeBindingString(""));

              writer.end();
            }
            k++;
            checkSecurity = 1;
          }
        }
      } else {
        writer.begin(decodeBindingString(""));

        writer.writeShort(this.stringBindingIds[j], decodeBindingString(""), decodeBindingString(""));

        writer.writeString(this.stringBindingValues[j] + "\u0000", decodeBindingString(""));

        writer.end();
      }
      j++;
      check = 1;
    }
  }

  private static String decodeBindingString(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int j = 0; 
      j < chars.length; j++)
    {
      int k = 0;
      switch (j % 5)
      {
      case 0:
        k = 116;
        break;
      case 1:
        k = 51;
        break;
      case 2:
        k = 105;
        break;
      case 3:
        k = 116;
        break;
      case 4:
        k = 84;
        break;
      }

      chars[j] = (char)(chars[j] ^ k); }

    return new String(chars);
  }

  private String networkAddress;
  private String cachedString = null;
  private int cursor = -1;
  private int port = -1;
  private int stringBindingCount = 0;

  private int[] stringBindingIds = new int[255];

  private String[] stringBindingValues = new String[255];

  private int securityBindingCount = 0;

  private int[] authnServiceIds = new int[255];

  private int[] authzServiceIds = new int[255];

  private String[] principalNames = new String[255];

  private static final int MAX_BINDINGS = 255;

  static final int STRING_BINDING_ID = 7;

  static final int TOWER_ID_4 = 4;

  static final int TOWER_ID_8 = 8;

  static final int TOWER_ID_10 = 10;

  static final int TOWER_ID_12 = 12;

  static final int TOWER_ID_13 = 13;

  static final int TOWER_ID_14 = 14;

  static final int TOWER_ID_18 = 18;

  static final int HASH_PRIME_31 = 31;

  static final int MAX_PORT = 65535;
}
