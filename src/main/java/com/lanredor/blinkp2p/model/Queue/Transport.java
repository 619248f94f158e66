/*
 * Declares the single setup hook that download and upload transports run to start their worker
 * threads.
 */
package com.lanredor.blinkp2p.model.Queue;

public interface Transport {
	
	
	 public void TransportMeth(); //初始化监听线程，发送线程；
}
