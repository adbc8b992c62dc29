// Stand-in for the Nokia UI API's Sound, which no registry serves. The real
// class plays through the phone's speaker, a device: this plain stand-in
// plays nothing.
package com.nokia.mid.sound;

public class Sound
{
	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
	}
}
